package org.tortefen.sports.asyntask;

import java.util.List;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads one page of a pulled list: onPreAction before, onDataLoaded(url) off the main thread,
 * onPostAction with its result (null when loading failed) and the pull type after.
 */
public class GetPullViewRefreshDataTask<T> extends AsyncTask<String, Void, List<T>> {
	private static final String TAG = "GetPullViewRefreshDataTask";

	public interface OnDataLoadListener<T> {
		void onPreAction(int typePull);

		List<T> onDataLoaded(String url);

		void onPostAction(List<T> result, int typePull);
	}

	private OnDataLoadListener<T> mListener;
	private Context mContext;
	private int mTypePull;

	public GetPullViewRefreshDataTask(OnDataLoadListener<T> listener, Context context, int typePull) {
		mListener = listener;
		mContext = context;
		mTypePull = typePull;
	}

	@Override
	protected void onPreExecute() {
		mListener.onPreAction(mTypePull);
	}

	@Override
	protected List<T> doInBackground(String... urls) {
		return mListener.onDataLoaded(urls[0]);
	}

	@Override
	protected void onPostExecute(List<T> result) {
		mListener.onPostAction(result, mTypePull);
	}
}
