package org.tortefen.sports.asyntask;

import android.content.Context;
import android.os.AsyncTask;

import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Sends a count/log request (likes, lights, click logs) off the main thread; the answer is only
 * logged.
 */
public class RefreshCountAsyncTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "RefreshCountAsyncTask";
	private Context mContext;

	public RefreshCountAsyncTask(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		return ZbbUtils.requestURIFromServer(urls[0], mContext);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Utils.printLog(TAG, "result " + result);
	}
}
