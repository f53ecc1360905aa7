package org.tortefen.sports.asyntask;

import java.util.List;

import android.content.Context;
import android.os.AsyncTask;

import org.tortefen.sports.models.ChannelTvGroup;
import org.tortefen.sports.parser.ChannelGroupJsonParser;

/**
 * Loads the channel groups (ChannelGroupJsonParser) off the main thread and hands them to the
 * listener; an empty list when the load fails.
 */
public class LoadChannelAsyncTask extends AsyncTask<String, Void, List<ChannelTvGroup>> {
	private static final String TAG = "LoadChannelAsyncTask";

	public interface OnChannelLoadedListener {
		void onChannelLoaded(List<ChannelTvGroup> result);
	}

	private Context mContext;
	private OnChannelLoadedListener mListener;

	public LoadChannelAsyncTask(Context context, OnChannelLoadedListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected List<ChannelTvGroup> doInBackground(String... urls) {
		ChannelGroupJsonParser parser = new ChannelGroupJsonParser();
		parser.parse(urls[0], mContext);
		return parser.getChannelGroups();
	}

	@Override
	protected void onPostExecute(List<ChannelTvGroup> result) {
		mListener.onChannelLoaded(result);
	}
}
