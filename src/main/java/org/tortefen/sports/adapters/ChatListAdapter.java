/*
 * Keeps comments in a linked list: addItem appends and addFirstItem prepends, both skipping a
 * server comment whose id is already present, and neither notifies the list. A post being sent is
 * added with id -1, which is never counted as a duplicate; it is later given its server id by
 * changeByItemId or dropped by removeLocalItem. setAllItem copies the list it is given, while
 * getAllItems returns the live list.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

import org.tortefen.sports.R;
import org.tortefen.sports.models.GameChat;

/**
 * Comment rows. A server comment already shown is not added again; id -1 is the local placeholder
 * of a post being sent.
 */
public class ChatListAdapter extends BaseAdapter {
	private static final String TAG = "ChatListAdapter";
	/**
	 * Id of a local placeholder, before the server has given the post its own id.
	 */
	private static final int LOCAL_ID = -1;
	private LayoutInflater mLayoutInflater;
	private LinkedList<GameChat> mChats = new LinkedList<GameChat>();

	public ChatListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mChats.size();
	}

	public GameChat getItem(int position) {
		return mChats.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = mLayoutInflater.inflate(R.layout.item_game_chat, parent, false);
		GameChat chat = mChats.get(position);
		((TextView) v.findViewById(R.id.chat_name)).setText(chat.getName());
		((TextView) v.findViewById(R.id.chat_floor)).setText(chat.getFloor());
		((TextView) v.findViewById(R.id.chat_time)).setText(chat.getTime());
		((TextView) v.findViewById(R.id.chat_content)).setText(chat.getContent());
		return v;
	}

	private boolean contains(GameChat chat) {
		// A placeholder is never a duplicate, so several can be in the list at once.
		if (chat.getId() == LOCAL_ID)
			return false;
		for (GameChat gc : mChats) {
			// Linear scan comparing ids with equals; the list is searched anew on every add.
			if (gc.getId().equals(chat.getId()))
				return true;
		}
		return false;
	}

	public void addItem(GameChat chat) {
		if (!contains(chat))
			mChats.addLast(chat);
	}

	public void addFirstItem(GameChat chat) {
		if (!contains(chat))
			mChats.addFirst(chat);
	}

	public void setAllItem(LinkedList<GameChat> chats) {
		// A copy, so later changes to the caller's list do not reach the adapter.
		mChats = new LinkedList<GameChat>(chats);
		notifyDataSetChanged();
	}

	public LinkedList<GameChat> getAllItems() {
		// The live list: changes through it bypass notifyDataSetChanged.
		return mChats;
	}

	/** Gives the row at index the id the server assigned to it. */
	public void changeByItemId(int index, String pId) {
		// "123" sets id 123, after which this row counts in duplicate checks, so the same comment
		// arriving from the server is skipped; a non-numeric pId throws NumberFormatException.
		mChats.get(index).setId(Integer.valueOf(pId));
		notifyDataSetChanged();
	}

	public void removeItem(int index) {
		mChats.remove(index);
		notifyDataSetChanged();
	}

	/** Removes the placeholder of the post that was just sent. */
	public void removeLocalItem() {
		// Removes only the first placeholder found, and does not notify the list.
		for (int i = 0; i < mChats.size(); i++) {
			if (mChats.get(i).getId() == LOCAL_ID) {
				mChats.remove(i);
				return;
			}
		}
	}
}
