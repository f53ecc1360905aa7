// Stand-in for JPush's JPushInterface: records the calls in memory, no network.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.utils.Utils;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/** Calls made, e.g. "init", "onResume:WelcomeActivity". */
	public static final List<String> sCalls = new ArrayList<String>();

	private static synchronized void record(String call) {
		sCalls.add(call);
		Utils.printLog(TAG, call);
	}

	public static void setDebugMode(boolean debug) {
		record("setDebugMode:" + debug);
	}

	/**
	 * Ignores the context and starts nothing, where JPush's init would start its push service.
	 */
	public static void init(Context context) {
		record("init");
	}

	public static void onResume(Context context) {
		record("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause:" + context.getClass().getSimpleName());
	}
}
