package org.tortefen.sports.utils;

import java.io.File;

import android.content.Context;

/**
 * The lists' image cache: callers only create it, which prepares its folder in the app's cache.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private final File mCacheDir;

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		if (!mCacheDir.exists() && !mCacheDir.mkdirs())
			Utils.printLog(TAG, "cannot create " + mCacheDir);
	}
}
