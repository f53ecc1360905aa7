// Stand-in for Baidu push's PushManager: keeps the set tags in memory, no network.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.utils.Utils;

public class PushManager {

	private static final String TAG = "PushManager";

	/** Tags currently set, in the order they were set. */
	public static final List<String> sTags = new ArrayList<String>();

	public static synchronized void setTags(Context context, List<String> tags) {
		for (String tag : tags) {
			if (!sTags.contains(tag)) {
				sTags.add(tag);
			}
		}
		Utils.printLog(TAG, "setTags " + tags);
	}

	public static synchronized void delTags(Context context, List<String> tags) {
		sTags.removeAll(tags);
		Utils.printLog(TAG, "delTags " + tags);
	}
}
