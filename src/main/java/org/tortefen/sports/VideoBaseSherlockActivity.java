package org.tortefen.sports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import org.tortefen.sports.utils.Utils;

/**
 * Base of the screens that hand a video to the player (VideoViewPlayingActivity): titled by
 * getTitleResourceId (0: none).
 */
public abstract class VideoBaseSherlockActivity extends SherlockFragmentActivity {
	protected final String TAG = getClass().getSimpleName();

	public abstract int getTitleResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getTitleResourceId() != 0) {
			setTitle(getTitleResourceId());
		}
	}

	/** Plays a video, with the resolutions to switch between (names and urls) and the one playing. */
	protected void playVideo(String videoUrl, String videoName, String sid, String thumbUrl,
			ArrayList<String> resolNames, ArrayList<String> resolUrls, int resolIdx) {
		Utils.printLog(TAG, "playVideo " + videoUrl);
		Intent intent = new Intent(this, VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(videoUrl));
		intent.putExtra("video_name", videoName);
		intent.putExtra("video_sid", sid);
		intent.putExtra("thumb_url", thumbUrl);
		intent.putExtra("screen_mode", 1);
		intent.putStringArrayListExtra("resolution_names", resolNames);
		intent.putStringArrayListExtra("resolution_urls", resolUrls);
		intent.putExtra("resolution_idx", resolIdx);
		startActivity(intent);
	}

	/** Plays a live stream, opening the channel's source list at sourcePos when tvPath names one. */
	protected void playLiveVideo(String videoUrl, String videoName, int sourcePos, String tvPath) {
		Utils.printLog(TAG, "playLiveVideo " + videoUrl);
		Intent intent = new Intent(this, VideoViewPlayingActivity.class);
		intent.setData(Uri.parse(videoUrl));
		intent.putExtra("video_name", videoName);
		intent.putExtra("is_live", true);
		intent.putExtra("screen_mode", 1);
		intent.putExtra("source_list_init_pos", sourcePos);
		if (tvPath != null && !tvPath.equals("")) {
			intent.putExtra("cur_tv_path", tvPath);
		}
		startActivity(intent);
	}
}
