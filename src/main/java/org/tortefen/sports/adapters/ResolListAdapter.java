/*
 * Lists resolution names for the player and marks the one at the resolution index, which starts at
 * 0. The name list is kept, not copied, and the caller notifies after changing names or index.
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

/**
 * The player's resolution list: the names, the playing one marked.
 */
public class ResolListAdapter extends BaseAdapter {
	private static final String TAG = "ResolListAdapter";
	private LayoutInflater mLayoutInflater;
	private List<String> mResolNames = new ArrayList<String>();
	private int mResolIdx = 0;

	public ResolListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setmResolNames(List<String> resolNames) {
		mResolNames = resolNames;
	}

	public void setmResolIdx(int resolIdx) {
		mResolIdx = resolIdx;
	}

	public int getmResolIdx() {
		return mResolIdx;
	}

	@Override
	public int getCount() {
		return mResolNames.size();
	}

	@Override
	public String getItem(int position) {
		return mResolNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView
				: mLayoutInflater.inflate(R.layout.item_player_list, parent, false));
		v.setText(mResolNames.get(position));
		// Set on every bind so a recycled view never keeps an old mark; an index outside the list
		// marks none.
		v.setSelected(position == mResolIdx);
		return v;
	}
}
