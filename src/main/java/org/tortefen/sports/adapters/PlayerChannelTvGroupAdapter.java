/*
 * Feeds one panel list with either channels or videos, held as plain objects, and marks one row as
 * selected. Channels are marked by matching their path to the current TV path, videos by position,
 * so each kind of mark has its own setter. No method notifies the list; the caller does so after
 * changing items or marks.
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
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.models.GameVideo;

/**
 * The player's side panel: channels of a group (live; the one at curTvPath is marked) or
 * recommended videos (the picked one is marked).
 */
public class PlayerChannelTvGroupAdapter extends BaseAdapter {
	private static final String TAG = "PlayerChannelTvGroupAdapter";
	private LayoutInflater mLayoutInflater;
	private List<Object> mItems = new ArrayList<Object>();
	private String mCurTvPath = "";
	private int mSelectPos = -1;

	public PlayerChannelTvGroupAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void empty() {
		mItems.clear();
		// The video mark goes back to -1, which matches no row, while the current TV path is kept.
		mSelectPos = -1;
	}

	public void addItem(Object item) {
		mItems.add(item);
	}

	public void setCurTvPath(String path) {
		mCurTvPath = path;
	}

	public void setSelectPos(int pos) {
		mSelectPos = pos;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView
				: mLayoutInflater.inflate(R.layout.item_player_list, parent, false));
		Object item = mItems.get(position);
		boolean selected;
		if (item instanceof GameChannel) {
			v.setText(((GameChannel) item).getName());
			selected = ((GameChannel) item).getPath().equals(mCurTvPath);
		} else {
			v.setText(((GameVideo) item).getName());
			selected = position == mSelectPos;
		}
		// Set on every bind so a recycled view never keeps the mark of an earlier row.
		v.setSelected(selected);
		return v;
	}
}
