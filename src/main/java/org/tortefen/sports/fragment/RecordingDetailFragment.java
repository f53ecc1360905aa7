/*
 * Flattens a game's recording groups into one row list, each group's source followed by its
 * videos, and shows it with MatchVideoFragment.VideoAdapter, so sources become unclickable titles.
 * Groups given before onActivityCreated are kept and shown once the adapter exists; a tapped video
 * plays through MatchVideoFragment.playGameVideo.
 */
package org.tortefen.sports.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.models.GameVideoGroup;

/**
 * A game's recordings, grouped under their source; a tap plays one.
 */
public class RecordingDetailFragment extends VideoBaseSherlockListFragment {
	private static final String TAG = "RecordingDetailFragment";
	private List<Object> mRows = new ArrayList<Object>();
	private MatchVideoFragment.VideoAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("暂时没有录像");
		mAdapter = new MatchVideoFragment.VideoAdapter(getActivity());
		// Shows any rows refreshList built before the list existed.
		mAdapter.setRows(mRows);
		setListAdapter(mAdapter);
	}

	/** Shows the groups (kept until the list exists); null leaves the list as it is. */
	public void refreshList(List<GameVideoGroup> groups) {
		if (groups == null)
			return;
		mRows = new ArrayList<Object>();
		// For group A with videos v1 and v2 and group B with v3 the rows are [A, v1, v2, B, v3];
		// the adapter casts non-video rows to String to draw them as titles.
		for (GameVideoGroup group : groups) {
			mRows.add(group.getSource());
			mRows.addAll(group.getVideos());
		}
		// Before onActivityCreated there is no adapter; the rows are handed over there.
		if (mAdapter != null)
			mAdapter.setRows(mRows);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object row = l.getItemAtPosition(position);
		if (row instanceof GameVideo)
			MatchVideoFragment.playGameVideo(getActivity(), (GameVideo) row);
	}
}
