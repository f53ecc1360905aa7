/*
 * Runs one request on a background thread and then, on the main thread, passes the stored action
 * type, program id, match time, sid and name back to the listener along with the request's boolean
 * result. Only the first URL given to execute is used.
 */
package org.tortefen.sports.asyntask;

import android.content.Context;
import android.os.AsyncTask;

import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Sends a subscribe (action 0) or cancel (action 1) request for a program and reports the
 * outcome to the listener on the main thread.
 */
public class FocusOnAsyncTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = "FocusOnAsyncTask";

	public interface OnAlarmSuccessListener {
		void onAlarmSuccess(Integer actionType, Integer pId, Integer matchTime, String sid, String pName,
				Boolean result);
	}

	private Context mContext;
	private Integer mActionType;
	private Integer mProgId;
	private Integer mTime;
	private String mSid;
	private String mName;
	private OnAlarmSuccessListener mListener;

	public FocusOnAsyncTask(Context context, Integer actionType, Integer progId, Integer time, String sid,
			String name, OnAlarmSuccessListener listener) {
		// The application context, so the running task holds no activity context.
		mContext = context.getApplicationContext();
		mActionType = actionType;
		mProgId = progId;
		mTime = time;
		mSid = sid;
		mName = name;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		Utils.printLog(TAG, "url " + urls[0]);
		return ZbbUtils.requestURIFromServer(urls[0], mContext);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener must be set; it is called whether the request succeeded or not.
		mListener.onAlarmSuccess(mActionType, mProgId, mTime, mSid, mName, result);
	}
}
