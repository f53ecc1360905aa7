/*
 * Lists the TV sources in the player's panel and marks the row at the select position; the caller
 * reads that position back through getSelectPos and notifies the list after changes.
 */
package org.tortefen.sports.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.models.GameTv;

/**
 * The player's source panel: the TV sources by name, the playing one marked.
 */
public class PlayerSourceAdapter extends BaseAdapter {
	private static final String TAG = "PlayerSourceAdapter";
	private LayoutInflater mLayoutInflater;
	private List<GameTv> mTvList = new ArrayList<GameTv>();
	/**
	 * Starts at 0, marking the first source; a position outside the list marks none.
	 */
	private int mSelectPos = 0;

	public PlayerSourceAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setTvList(List<GameTv> tvList, int selectPos) {
		// The given list is kept, not copied, so changes the caller makes to it show after the
		// next notify.
		mTvList = tvList;
		mSelectPos = selectPos;
	}

	public void setSelectPos(int pos) {
		mSelectPos = pos;
	}

	public int getSelectPos() {
		return mSelectPos;
	}

	@Override
	public int getCount() {
		return mTvList.size();
	}

	@Override
	public GameTv getItem(int position) {
		return mTvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView
				: mLayoutInflater.inflate(R.layout.item_player_list, parent, false));
		v.setText(mTvList.get(position).getName());
		v.setSelected(position == mSelectPos);
		return v;
	}
}
