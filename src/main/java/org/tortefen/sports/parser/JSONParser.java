/*
 * Fetches a URL with a plain HTTP GET and turns the body into one JSONObject for callers such as
 * ProgramJsonParser and ZbbUtils.postComment; a non-200 status or any I/O, JSON or runtime failure
 * is logged and yields null.
 */
package org.tortefen.sports.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.utils.Utils;

import android.content.Context;

/**
 * GETs a URL and parses the answer as one JSON object; null on any failure.
 */
public class JSONParser {
	private static final String TAG = "JSONParser";

	public JSONObject getJSONFromUrl(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both 15-second timeouts bound how long the calling thread can block on a dead
			// server.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.printLog(TAG, "HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// The body is always decoded as UTF-8, whatever charset the server declares; a
				// body that is not a single JSON object throws JSONException.
				return new JSONObject(IOUtils.toString(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Utils.printLog(TAG, "IOException " + e.getMessage());
		} catch (JSONException e) {
			Utils.printLog(TAG, "JSONException " + e.getMessage());
		} catch (RuntimeException e) {
			Utils.printLog(TAG, "Error " + e);
		} finally {
			// Runs on every path, including the early return after a bad status code.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
