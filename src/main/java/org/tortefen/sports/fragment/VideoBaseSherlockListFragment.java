/*
 * Base list fragment offering subclasses two ways to start video playback through intents.
 */
package org.tortefen.sports.fragment;

import android.content.Intent;
import android.net.Uri;

import com.actionbarsherlock.app.SherlockListFragment;

import org.tortefen.sports.VideoDetailActivity;

public class VideoBaseSherlockListFragment extends SherlockListFragment{

	private static final String TAG = "VideoBaseFragment";

	/**
	 * The video URL goes in as the intent's data, and the name, sid and thumbnail URL go in as
	 * extras, with screen_mode fixed at 1.
	 */
	protected void gotoVideoDetailPage(String videoUrl, String videoName,
			String sid, String thumbUrl) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		intent.setData(Uri.parse(videoUrl));
		intent.putExtra("video_name", videoName);
		intent.putExtra("video_sid", sid);
		intent.putExtra("screen_mode", 1);
		intent.putExtra("thumb_url", thumbUrl);
		startActivity(intent);
	}

	/**
	 * startActivity throws ActivityNotFoundException when no app handles ACTION_VIEW for
	 * video/mp4.
	 */
	protected void playVideoViaSystemPlayer(String videoPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoPath), "video/mp4");
		startActivity(intent);
	}

}
