/*
 * Lets subclasses open a video in one call. playVideo sends a video with a non-empty sid to
 * VideoDetailActivity through gotoVideoDetailPage, and any other video to
 * VideoViewPlayingActivity. Both intents carry the video address as data, along with the name, the
 * thumbnail and screen_mode 1; only the detail intent adds the sid.
 */
package org.tortefen.sports.fragment;

import android.content.Intent;
import android.net.Uri;

import org.tortefen.sports.VideoDetailActivity;
import org.tortefen.sports.VideoViewPlayingActivity;
import org.tortefen.sports.utils.Utils;

/**
 * Base of the fragments that open videos: with a sid the video detail screen, else the player.
 */
public class VideoBaseFragment extends BaseFragment {
	private static final String TAG = "VideoBaseFragment";

	protected void playVideo(String videoUrl, String videoName, String sid, String thumbUrl) {
		Utils.printLog(TAG, "playVideo " + sid + " " + videoUrl);
		// Null and empty sids both count as missing, so sid "" goes to the player.
		if (sid != null && !sid.equals("")) {
			gotoVideoDetailPage(videoUrl, videoName, sid, thumbUrl);
			return;
		}
		Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(videoUrl));
		intent.putExtra("video_name", videoName);
		intent.putExtra("screen_mode", 1);
		intent.putExtra("thumb_url", thumbUrl);
		startActivity(intent);
	}

	protected void gotoVideoDetailPage(String videoUrl, String videoName, String sid, String thumbUrl) {
		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
		intent.setData(Uri.parse(videoUrl));
		intent.putExtra("video_name", videoName);
		intent.putExtra("video_sid", sid);
		intent.putExtra("screen_mode", 1);
		intent.putExtra("thumb_url", thumbUrl);
		startActivity(intent);
	}
}
