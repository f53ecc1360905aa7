/*
 * Tells whether the running Android release is at least Honeycomb, or at least Jelly Bean.
 */
package org.tortefen.sports.utils;

import android.os.Build;

public class AndroidUtils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
