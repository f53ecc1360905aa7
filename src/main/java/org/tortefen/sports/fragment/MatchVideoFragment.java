/*
 * Shows a game's video rows handed in by refreshMatchVideoList and plays a tapped one through
 * playGameVideo, with the empty text chosen by mType. Rows are held in mRows, so videos given
 * before onActivityCreated appear once the adapter is made there. VideoAdapter, also used by
 * RecordingDetailFragment, renders a mixed list of GameVideo items and String group titles as two
 * view types and disables the titles so only videos take taps. playGameVideo chooses between an
 * in-app web view, an outer link and VideoViewPlayingActivity by the video's mobile type.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.R;
import org.tortefen.sports.VideoViewPlayingActivity;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * A game's highlights; a tap plays one.
 */
public class MatchVideoFragment extends VideoBaseSherlockListFragment {
	private static final String TAG = "MatchVideoFragment";
	/** 1: highlights */
	private int mType;
	private List<Object> mRows = new ArrayList<Object>();
	private VideoAdapter mAdapter;

	public static MatchVideoFragment newInstance(int type) {
		MatchVideoFragment fragment = new MatchVideoFragment();
		fragment.mType = type;
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mType 1 picks the highlights empty text; any other value picks the general one.
		setEmptyText(mType == 1 ? "暂时没有集锦" : "暂时没有视频");
		mAdapter = new VideoAdapter(getActivity());
		// Hands over whatever rows refreshMatchVideoList stored before the list existed.
		mAdapter.setRows(mRows);
		setListAdapter(mAdapter);
	}

	/** Shows the videos (kept until the list exists); null leaves the list as it is. */
	public void refreshMatchVideoList(List<GameVideo> videos) {
		if (videos == null)
			return;
		// The rows are copied into a new list, so later changes to the caller's list do not reach
		// the adapter.
		mRows = new ArrayList<Object>(videos);
		// Before onActivityCreated there is no adapter yet; the stored rows are picked up there.
		if (mAdapter != null)
			mAdapter.setRows(mRows);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object row = l.getItemAtPosition(position);
		// Only GameVideo rows play; title rows are also disabled in the adapter.
		if (row instanceof GameVideo)
			playGameVideo(getActivity(), (GameVideo) row);
	}

	/** Plays a recording or highlight by its mobile type. */
	static void playGameVideo(Activity activity, GameVideo video) {
		// Comparing with the constant first lets a null mobile type fall through to the video
		// player branch.
		if ("webview".equals(video.getMobileType())) {
			ZbbUtils.gotoInnerWebView(activity, video.getMobileUrl());
		} else if ("link".equals(video.getMobileType())) {
			ZbbUtils.gotoOutterLink(activity, video.getMobileUrl());
		} else {
			Intent in = new Intent(activity, VideoViewPlayingActivity.class);
			// The player gets the mobile url as its data and the name, id as a string and
			// thumbnail as extras.
			in.setData(Uri.parse(video.getMobileUrl()));
			in.putExtra("video_name", video.getName());
			in.putExtra("video_sid", String.valueOf(video.getId()));
			in.putExtra("thumb_url", video.getThumbUrl());
			activity.startActivity(in);
		}
	}

	/** Rows are GameVideo items and String group titles. */
	public static class VideoAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<Object> mRows = new ArrayList<Object>();

		public VideoAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public void setRows(List<Object> rows) {
			// Keeps the given list itself, not a copy, and redraws the list.
			mRows = rows;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mRows.size();
		}

		public Object getItem(int position) {
			return mRows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep title and video rows in separate recycling pools, which is what
			// makes the convertView casts in getView valid.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a GameVideo row, type 1 any other row, a String title.
			return mRows.get(position) instanceof GameVideo ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Title rows are not clickable and draw no selection.
			return mRows.get(position) instanceof GameVideo;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = mRows.get(position);
			if (!(row instanceof GameVideo)) {
				// A recycled view here is always a title view, because getItemViewType keeps the
				// pools apart.
				TextView title = (TextView) (convertView != null ? convertView
						: mLayoutInflater.inflate(R.layout.item_video_group_title, parent, false));
				title.setText((String) row);
				return title;
			}
			View v = convertView != null ? convertView : mLayoutInflater.inflate(R.layout.item_match_video, parent, false);
			GameVideo video = (GameVideo) row;
			((TextView) v.findViewById(R.id.video_name)).setText(video.getName());
			((TextView) v.findViewById(R.id.video_info)).setText(video.getLength() + "  " + video.getPageView() + "次播放");
			// UrlImageViewHelper loads the thumbnail off the UI thread and sets it when it
			// arrives.
			UrlImageViewHelper.setUrlDrawable((ImageView) v.findViewById(R.id.video_thumb), video.getThumbUrl());
			return v;
		}
	}
}
