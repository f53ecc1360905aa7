// Stand-in for Umeng's FeedbackAgent: no vendor service, so sync and the feedback screen are recorded in memory and logged.
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.utils.Utils;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	/** Calls made, e.g. "sync:MainActivity", "startFeedbackActivity:MainActivity". */
	public static final List<String> sCalls = new ArrayList<String>();

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	private void record(String call) {
		sCalls.add(call + ":" + mContext.getClass().getSimpleName());
		Utils.printLog(TAG, call + ": no feedback service for " + mContext.getPackageName());
	}

	public void sync() {
		record("sync");
	}

	public void startFeedbackActivity() {
		record("startFeedbackActivity");
	}
}
