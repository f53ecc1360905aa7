/*
 * Holds the app-wide objects: the instance itself, set in onCreate for code that has no Context;
 * the image loader, set up with its defaults; and one Volley request queue, created on first use.
 */
package org.tortefen.sports;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Application extends android.app.Application {
	private static final String TAG = "Application";
	private static Application lastInstance;
	public static boolean verified = false;
	private RequestQueue mRequestQueue;

	public static Application getLastInstance() {
		return lastInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lastInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Responses are cached on disk in the app's cache directory. The queue has to be
			// started before it dispatches anything.
			mRequestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Every request gets the same tag, so all of them can be cancelled together by that tag.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
}
