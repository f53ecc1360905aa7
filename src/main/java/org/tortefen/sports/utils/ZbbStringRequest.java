/*
 * Volley StringRequest that sends a User-Agent built from the package name, the app version, the
 * Android release and the device model. The agent is computed once in the constructor, and if the
 * version lookup fails the version part stays empty. Responses are decoded with the charset from
 * Content-Type, defaulting to UTF-8, and are cached as their cache headers direct.
 */
package org.tortefen.sports.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

/**
 * A Volley string request sent with the app's user agent; answers without a charset are read as
 * UTF-8.
 */
public class ZbbStringRequest extends StringRequest {
	private static final String TAG = "ZbbStringRequest";
	private final String mUserAgent;

	public ZbbStringRequest(Context context, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Utils.printLog(TAG, "versionName " + e);
		}
		// Format is "package/version (Android release; model)".
		mUserAgent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map per call holding only the user agent; it replaces, not extends, the superclass
		// headers.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", mUserAgent);
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// "text/html; charset=GBK" decodes as GBK, while "application/json" with no charset
			// decodes as UTF-8.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform's default
			// charset.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
