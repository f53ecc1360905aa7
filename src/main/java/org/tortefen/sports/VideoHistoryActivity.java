/*
 * Lists the watch_history rows through a cursor adapter, queried again on each resume and ordered
 * by the time column, newest first. Each row shows the name, thumbnail and a label built from the
 * stored position; a tap builds the player intent from the same cursor row. The database helper
 * opened in onCreate is closed in onDestroy, after the adapter has dropped its cursor.
 */
package org.tortefen.sports;

import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * The watch history, newest first, with the position each video stopped at; a tap plays it again
 * as a single video (screen_mode 1) in VideoViewPlayingActivity, which resumes from there and
 * marks it finished when it plays to its end.
 */
public class VideoHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "VideoHistoryActivity";
	/**
	 * rowid is aliased as _id because a CursorAdapter needs an _id column.
	 */
	private static final String[] COLUMNS = { "rowid AS _id", "sid", "name", "thumb", "url", "position" };
	private GameDbHandler mDbHandler;
	private HistoryAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbb_list);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.menu_favor);

		mDbHandler = new GameDbHandler(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		TextView emptyView = (TextView) findViewById(R.id.empty_txt);
		emptyView.setText(R.string.history_empty);
		listView.setEmptyView(emptyView);
		mAdapter = new HistoryAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * changeCursor closes the previous cursor, so repeated resumes do not leave cursors open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// positions change while a video plays, so the list is read again on every return
		mAdapter.changeCursor(mDbHandler.getReadableDatabase().query("watch_history", COLUMNS, null, null,
				null, null, "time DESC"));
	}

	@Override
	protected void onDestroy() {
		// Closes the last cursor before the database helper it came from is closed.
		mAdapter.changeCursor(null);
		mDbHandler.close();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the adapter's cursor moved to the tapped row, so its columns are read
		// here directly.
		Cursor c = (Cursor) mAdapter.getItem(position);
		Intent in = new Intent(this, VideoViewPlayingActivity.class);
		in.setData(Uri.parse(c.getString(c.getColumnIndex("url"))));
		in.putExtra("video_sid", c.getString(c.getColumnIndex("sid")));
		in.putExtra("video_name", c.getString(c.getColumnIndex("name")));
		in.putExtra("thumb_url", c.getString(c.getColumnIndex("thumb")));
		in.putExtra("screen_mode", 1);
		startActivity(in);
	}

	@Override
	public int getTitleResourceId() {
		return R.string.menu_favor;
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	private static String formatTime(int sec) {
		if (sec >= 3600)
			return String.format(Locale.CHINA, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
		return String.format(Locale.CHINA, "%02d:%02d", sec / 60, sec % 60);
	}

	private static class HistoryAdapter extends ResourceCursorAdapter {

		HistoryAdapter(Context context) {
			// No cursor until onResume supplies one; flags 0 turn off automatic requery.
			super(context, R.layout.item_video_history, null, 0);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// A positive position shows as a time, a negative one as finished, and 0 as nothing.
			int position = c.getInt(c.getColumnIndex("position"));
			String thumb = c.getString(c.getColumnIndex("thumb"));
			((TextView) view.findViewById(R.id.history_name)).setText(c.getString(c.getColumnIndex("name")));
			((TextView) view.findViewById(R.id.history_position)).setText(position > 0 ? context.getString(
					R.string.history_position, formatTime(position)) : position < 0 ? context.getString(R.string.history_finished) : "");
			ImageView thumbView = (ImageView) view.findViewById(R.id.history_thumb);
			// Loaded only when the thumbnail setting is on and there is a url; otherwise the
			// placeholder is set, which also clears a recycled row's old image.
			if (ZbbUtils.isLoadingThumbImg(context) && thumb != null && thumb.length() > 0)
				UrlImageViewHelper.setUrlDrawable(thumbView, thumb, R.drawable.item_list_header);
			else
				thumbView.setImageResource(R.drawable.item_list_header);
		}
	}
}
