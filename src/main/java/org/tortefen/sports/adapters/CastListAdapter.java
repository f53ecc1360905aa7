/*
 * Keeps LiveCast rows in a linked list ordered by report id, largest first. addFirstItem looks for
 * the place from the head, addItem from the tail, and both skip a cast whose id equals the
 * neighbour it would sit beside. Neither add notifies the list, so callers call
 * notifyDataSetChanged after adding.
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
import org.tortefen.sports.models.LiveCast;

/**
 * Text cast rows, kept newest first (by report id) without repeats, whatever order pages arrive in.
 */
public class CastListAdapter extends BaseAdapter {
	private static final String TAG = "CastListAdapter";
	private LayoutInflater mLayoutInflater;
	private LinkedList<LiveCast> mCasts = new LinkedList<LiveCast>();

	public CastListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mCasts.size();
	}

	public LiveCast getItem(int position) {
		return mCasts.get(position);
	}

	public long getItemId(int position) {
		// The report id is the item id, so a row keeps its id when newer casts are added above it.
		return mCasts.get(position).getReportId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = mLayoutInflater.inflate(R.layout.item_live_cast, parent, false);
		LiveCast cast = mCasts.get(position);
		((TextView) v.findViewById(R.id.cast_publisher)).setText(cast.getPublisher());
		((TextView) v.findViewById(R.id.cast_content)).setText(cast.getContent());
		return v;
	}

	/** Adds a cast, searching its place from the top. */
	public void addFirstItem(LiveCast cast) {
		// With ids 9, 7, 4: a new 7 stops at index 1, equals 7 and is skipped; a new 8 also stops
		// at index 1 and is inserted there, giving 9, 8, 7, 4.
		int i = 0;
		while (i < mCasts.size() && mCasts.get(i).getReportId() > cast.getReportId())
			i++;
		if (i == mCasts.size() || !mCasts.get(i).getReportId().equals(cast.getReportId()))
			mCasts.add(i, cast);
	}

	/** Adds a cast, searching its place from the bottom. */
	public void addItem(LiveCast cast) {
		int i = mCasts.size();
		// With ids 9, 7, 4: a new 5 moves past 4 to index 2 and goes in before 4, giving 9, 7, 5,
		// 4; a new 4 stops at 3, equals the 4 above it and is skipped.
		while (i > 0 && mCasts.get(i - 1).getReportId() < cast.getReportId())
			i--;
		if (i == 0 || !mCasts.get(i - 1).getReportId().equals(cast.getReportId()))
			mCasts.add(i, cast);
	}
}
