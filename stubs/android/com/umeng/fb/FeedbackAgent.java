// Stand-in for Umeng's FeedbackAgent: no vendor service, so sync and the feedback screen only log.
package com.umeng.fb;

import android.content.Context;

import org.tortefen.sports.utils.Utils;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
		Utils.printLog(TAG, "sync: no feedback service");
	}

	public void startFeedbackActivity() {
		Utils.printLog(TAG, "startFeedbackActivity: no feedback service for " + mContext.getPackageName());
	}
}
