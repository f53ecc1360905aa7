/*
 * Shows DownloadManager.query()'s cursor in a list and swaps in a fresh cursor every second while
 * the screen is in front. This lets progress written by DownloadService appear without any
 * observer. Each row shows a title, a percent bar and a state text. A tap plays a finished file,
 * or a toast tells why it cannot play.
 */
package org.tortefen.sports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import org.tortefen.providers.DownloadManager;

/**
 * The user's downloads with their progress and state, refreshed every second; a finished one
 * plays in VideoViewPlayingActivity.
 */
public class DownloadListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "DownloadListActivity";
	private static final long REFRESH_INTERVAL_MS = 1000;
	private DownloadManager mDownloadManager;
	private DownloadAdapter mAdapter;
	private TextView mEmptyView;
	private Handler mHandler = new Handler();

	/**
	 * Re-queries and then posts itself again, so one run() keeps the loop going. changeCursor
	 * closes the previous cursor, so only one stays open.
	 */
	private Runnable mRefreshTask = new Runnable() {
		@Override
		public void run() {
			mAdapter.changeCursor(mDownloadManager.query(new DownloadManager.Query()));
			mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbb_list);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.menu_download);

		mDownloadManager = new DownloadManager(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		mEmptyView = (TextView) findViewById(R.id.empty_txt);
		mEmptyView.setText(R.string.download_empty);
		listView.setEmptyView(mEmptyView);
		mAdapter = new DownloadAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes at once on every return to the screen and starts the one-second loop.
		mRefreshTask.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the posted run stops the loop, so no query runs while the screen is hidden.
		mHandler.removeCallbacks(mRefreshTask);
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the last cursor as it drops it.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the adapter's cursor moved to this row, so the reads below are of the
		// tapped download.
		Cursor c = (Cursor) mAdapter.getItem(position);
		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			Intent in = new Intent(this, VideoViewPlayingActivity.class);
			// a path without a scheme: the player takes it as a local file
			in.setData(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))));
			in.putExtra("video_name", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
			in.putExtra("video_sid", c.getString(c.getColumnIndex(DownloadManager.COLUMN_SID)));
			startActivity(in);
		} else if (status == DownloadManager.STATUS_FAILED) {
			Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
		} else {
			// Both pending and running downloads end up here.
			Toast.makeText(this, R.string.download_not_finished, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getTitleResourceId() {
		return R.string.menu_download;
	}

	private static class DownloadAdapter extends ResourceCursorAdapter {

		DownloadAdapter(Context context) {
			// No starting cursor and flags 0 mean no auto-requery and no content observer. The
			// refresh loop is the only thing that changes the rows.
			super(context, R.layout.item_download, null, 0);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// total stays -1 until the server's length is known, so such rows show 0%. For
			// example, 3,000,000 of 12,000,000 bytes gives 25. Multiplying before dividing keeps
			// the integer percent from rounding down to 0.
			int percent = total > 0 ? (int) (bytes * 100 / total) : 0;
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String text;
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				// A finished row always shows a full bar, whatever its byte counts say.
				percent = 100;
				text = context.getString(R.string.download_successful);
			} else if (status == DownloadManager.STATUS_FAILED) {
				text = context.getString(R.string.download_failed);
			} else if (status == DownloadManager.STATUS_RUNNING) {
				// The percent is passed as a format argument of download_running.
				text = context.getString(R.string.download_running, percent);
			} else {
				// Pending, and any status not matched above.
				text = context.getString(R.string.download_pending);
			}
			((TextView) view.findViewById(R.id.download_title)).setText(c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_TITLE)));
			((ProgressBar) view.findViewById(R.id.download_progress)).setProgress(percent);
			((TextView) view.findViewById(R.id.download_status)).setText(text);
		}
	}
}
