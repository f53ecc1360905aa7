/*
 * Shows one video's name, thumbnail and play and download buttons, then loads the related-video
 * feed in a background task and fills a list with group headers, the other recordings and the
 * highlights. The fields start from the launching intent, and the feed's entry for this video
 * fills in only those the intent left empty. Play and download act on the url directly when the
 * mobile type is "video"; otherwise they open VideoWebpageActivity for a result, and
 * onActivityResult sends the returned link back into play or download by request code. Playing
 * before the feed arrives passes no source list and an empty recommendation list.
 */
package org.tortefen.sports;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.providers.DownloadManager;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.fragment.MatchVideoFragment;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.models.GameVideoGroup;
import org.tortefen.sports.parser.RelatedVideoJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

/**
 * A video's details and related videos (RelatedVideoJsonParser). Plays it in
 * VideoViewPlayingActivity with the recordings as its sources and the rest as recommendations,
 * records it in the watch history and starts its download. A page video (mobile type other than
 * "video") is resolved by VideoWebpageActivity first.
 */
public class VideoDetailActivity extends VideoBaseSherlockActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "VideoDetailActivity";
	/**
	 * Request codes that tell onActivityResult whether the link from the page screen is to be
	 * played or downloaded.
	 */
	private static final int REQUEST_PAGE_PLAY = 1;
	private static final int REQUEST_PAGE_DOWNLOAD = 2;

	private String mSid;
	private String mName;
	private String mUrl;
	private String mThumbUrl;
	/**
	 * Starts as "video", so the buttons act on the intent's url directly until the feed reports
	 * another type.
	 */
	private String mMobileType = "video";
	private TextView mNameView;
	private TextView mInfoView;
	private ImageView mThumbView;
	private Button mPlayBtn;
	private Button mDownloadBtn;
	private ProgressBar mProgress;
	private TextView mEmptyView;
	private MatchVideoFragment.VideoAdapter mAdapter;
	private GameDbHandler mDbHandler;
	/**
	 * Stays empty unless this video is found among the recordings; mSourcePos is an index into it.
	 */
	private ArrayList<GameTv> mSources = new ArrayList<GameTv>();
	private int mSourcePos = 0;
	/**
	 * Filled with the highlights in showRelated and passed to the player as recommendations.
	 */
	private ArrayList<GameVideo> mRecommendVideos = new ArrayList<GameVideo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		Intent in = getIntent();
		mSid = in.getStringExtra("video_sid");
		mName = in.getStringExtra("video_name");
		mThumbUrl = in.getStringExtra("thumb_url");
		// Never null: "" when the intent has no data, so the later equals("") checks need no null
		// test.
		mUrl = in.getData() == null ? "" : in.getData().toString();

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.title_video_detail);

		mDbHandler = new GameDbHandler(this);
		mNameView = (TextView) findViewById(R.id.video_detail_name);
		mInfoView = (TextView) findViewById(R.id.video_detail_info);
		mThumbView = (ImageView) findViewById(R.id.video_detail_thumb);
		mPlayBtn = (Button) findViewById(R.id.video_detail_play);
		mDownloadBtn = (Button) findViewById(R.id.video_detail_download);
		mProgress = (ProgressBar) findViewById(R.id.video_detail_progress);
		mEmptyView = (TextView) findViewById(R.id.video_detail_empty);
		ListView listView = (ListView) findViewById(R.id.video_detail_list);
		mAdapter = new MatchVideoFragment.VideoAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type chooses between playing the url itself and letting the page screen find
				// the stream first.
				if (mMobileType.equals("video")) {
					play(mUrl);
				} else {
					openPage(false);
				}
			}
		});
		mDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMobileType.equals("video")) {
					download(mUrl);
				} else {
					openPage(true);
				}
			}
		});
		// Shows the intent's values at once, with the buttons disabled when there is no url,
		// before the feed arrives.
		showDetails(null);
		// The task is started once, here; its result comes back through showRelated on the main
		// thread.
		new LoadRelatedTask().execute(Config.RECORDING_DETAIL_URL + mSid);
	}

	@Override
	protected void onDestroy() {
		mDbHandler.close();
		super.onDestroy();
	}

	/**
	 * With null it only refreshes the views. With a video it fills name, url and thumbnail only
	 * where they are empty, but always takes the video's mobile type and info text. The buttons
	 * are enabled only when a url is known.
	 */
	private void showDetails(GameVideo video) {
		if (video != null) {
			if (mName == null || mName.equals("")) {
				mName = video.getName();
			}
			if (mUrl.equals("")) {
				mUrl = video.getMobileUrl();
			}
			if (mThumbUrl == null || mThumbUrl.equals("")) {
				mThumbUrl = video.getThumbUrl();
			}
			// Overwritten even when the url came from the intent, so the feed decides how the
			// buttons act.
			mMobileType = video.getMobileType();
			mInfoView.setText(getString(R.string.video_detail_info, video.getLength(), video.getBjc(),
					video.getPageView()));
		}
		mNameView.setText(mName);
		if (mThumbUrl != null && !mThumbUrl.equals("")) {
			UrlImageViewHelper.setUrlDrawable(mThumbView, mThumbUrl, R.drawable.item_list_header);
		}
		mPlayBtn.setEnabled(!mUrl.equals(""));
		mDownloadBtn.setEnabled(!mUrl.equals(""));
	}

	/** True when the entry is this video: its id is the number in the sid ("507", "v507"). */
	private boolean isThisVideo(GameVideo video) {
		return mSid != null && mSid.replaceAll("\\D", "").equals(String.valueOf(video.getId()));
	}

	/**
	 * Each group adds its source as a header row, then its videos except this one. Every recording
	 * of type "video" in any group, this one included, becomes a source labelled by group source
	 * and bname. mSourcePos is the count of sources before this video is reached: with group A
	 * holding x then this video, both "video", it is 1, which is this video's own index once it is
	 * added.
	 */
	private void showRelated(RelatedVideoJsonParser parser) {
		mProgress.setVisibility(View.GONE);
		GameVideo self = null;
		List<Object> rows = new ArrayList<Object>();
		ArrayList<GameTv> sources = new ArrayList<GameTv>();
		for (GameVideoGroup group : parser.getVideoGroups()) {
			rows.add(group.getSource());
			for (GameVideo v : group.getVideos()) {
				if (isThisVideo(v)) {
					self = v;
					mSourcePos = sources.size();
				} else {
					rows.add(v);
				}
				if (v.getMobileType().equals("video")) {
					sources.add(new GameTv(group.getSource() + " " + v.getBname(), "video", v.getMobileUrl(), ""));
				}
			}
		}
		// the recordings are the sources of one of them; other videos play alone
		if (self != null) {
			mSources = sources;
		}
		// A highlight that is this video only supplies the details; the others are shown and kept
		// as recommendations.
		for (GameVideo v : parser.getHighlightGroup()) {
			if (isThisVideo(v)) {
				self = v;
			} else {
				// Keyed on the recommendations being empty, so the highlights header goes in once,
				// before the first highlight.
				if (mRecommendVideos.isEmpty()) {
					rows.add(getString(R.string.video_detail_highlights));
				}
				rows.add(v);
				mRecommendVideos.add(v);
			}
		}
		mAdapter.setRows(rows);
		mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		// self stays null when the feed has no entry for this video; showDetails then only
		// refreshes the views.
		showDetails(self);
	}

	/** Plays the url, recorded in the watch history (a saved position is kept for the player to offer). */
	private void play(String url) {
		// Only with a sid: the stored position is read and written back with the current name,
		// thumbnail and url, so the player can still offer it.
		if (mSid != null && !mSid.equals("")) {
			int position = mDbHandler.getAndClearHistoryInfo(mSid);
			mDbHandler.addAndUpdateHistoryInfo(mSid, position, 0, mName, mThumbUrl, url);
		}
		Intent in = new Intent(this, VideoViewPlayingActivity.class);
		in.setData(Uri.parse(url));
		in.putExtra("video_sid", mSid);
		in.putExtra("video_name", mName);
		in.putExtra("thumb_url", mThumbUrl);
		// The source list and its start index are sent together, and only when there is a list.
		if (!mSources.isEmpty()) {
			in.putExtra("source_list", mSources);
			in.putExtra("source_list_init_pos", mSourcePos);
		}
		in.putExtra("recommend_videos", mRecommendVideos);
		startActivity(in);
	}

	private void download(String url) {
		// The request is enqueued and the toast shown at once; the download's outcome is not
		// awaited.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(mName);
		request.setSid(mSid);
		request.setDescription("开始下载");
		new DownloadManager(this).enqueue(request);
		Toast.makeText(this, R.string.video_detail_download_started, Toast.LENGTH_SHORT).show();
	}

	/** A page video: VideoWebpageActivity finds the stream and returns it (vUrl / download_link). */
	private void openPage(boolean isDownload) {
		Intent in = new Intent(this, VideoWebpageActivity.class);
		in.putExtra("url", mUrl);
		in.putExtra("vname", mName);
		in.putExtra("isLive", false);
		in.putExtra("is_download", isDownload);
		in.putExtra("half_mode", true);
		startActivityForResult(in, isDownload ? REQUEST_PAGE_DOWNLOAD : REQUEST_PAGE_PLAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled page screen, or one with no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// A download link is preferred; vUrl is used only when there is none.
		String link = data.getStringExtra("download_link");
		if (link == null) {
			link = data.getStringExtra("vUrl");
		}
		Utils.printLog(TAG, "onActivityResult " + requestCode + " " + link);
		if (link == null || link.equals("")) {
			Toast.makeText(this, R.string.video_detail_no_link, Toast.LENGTH_SHORT).show();
		} else if (requestCode == REQUEST_PAGE_DOWNLOAD) {
			download(link);
		} else if (requestCode == REQUEST_PAGE_PLAY) {
			play(link);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are not GameVideo, so taps on them are ignored.
		Object row = mAdapter.getItem(position);
		if (row instanceof GameVideo) {
			GameVideo v = (GameVideo) row;
			Intent in = new Intent(this, VideoDetailActivity.class);
			in.setData(Uri.parse(v.getMobileUrl()));
			// The sid "v" plus the id is stripped back to the id by isThisVideo in the new screen,
			// which finds this entry in its own feed.
			in.putExtra("video_sid", "v" + v.getId());
			in.putExtra("video_name", v.getName());
			in.putExtra("thumb_url", v.getThumbUrl());
			startActivity(in);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_video_detail;
	}

	private class LoadRelatedTask extends AsyncTask<String, Void, RelatedVideoJsonParser> {
		@Override
		protected RelatedVideoJsonParser doInBackground(String... urls) {
			// The parser is returned whatever parse does, and showRelated reads its groups as they
			// are.
			RelatedVideoJsonParser parser = new RelatedVideoJsonParser();
			parser.parse(urls[0], VideoDetailActivity.this);
			return parser;
		}

		@Override
		protected void onPostExecute(RelatedVideoJsonParser parser) {
			// Skipped when the screen is finishing, so views are not updated after leaving.
			if (!isFinishing()) {
				showRelated(parser);
			}
		}
	}
}
