/*
 * Shared helpers: debug logging gated by the mutable DEBUG flag, reverse map lookup by value, and
 * thumbnail URLs built from a sid.
 */
package org.tortefen.sports.utils;

import java.util.Map;

import android.util.Log;

public class Utils {
	public static boolean DEBUG = true;

	public static void printLog(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf makes a null message log as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * Linear scan that returns the first key in the map's iteration order whose value equals the
	 * argument, or null when none does; a null value stored in the map throws.
	 */
	public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static String getThumbUrlBySid(String sid) {
		return Config.BASE_URL + "/img/thumb/" + sid + ".png";
	}
}
