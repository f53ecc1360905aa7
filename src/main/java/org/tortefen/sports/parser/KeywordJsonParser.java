/*
 * Fetches a JSON object and converts each entry of its "tags" array into a map holding the tag's
 * name and its count. The count is read from "vcount" but stored under the key "count". The maps
 * accumulate across parses in the list that getKeywords returns.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.utils.Utils;

public class KeywordJsonParser {
	private static final String TAG = "KeywordJsonParser";
	

	private static final String TAG_NAME = "name";
	private static final String TAG_VCOUNT = "vcount";
	private static final String TAG_TAGS = "tags";
	private static final String KEY_COUNT = "count";

	private JSONArray tags = null;
	private List<HashMap<String, String>> keywords = null;
	/**
	 * Holds only the map being filled on the current iteration; a fresh map is created per tag, so
	 * the list entries stay distinct.
	 */
	private HashMap<String, String> hashMap;

	public KeywordJsonParser() {
		keywords = new ArrayList<HashMap<String, String>>();
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(url, context);
		if (json != null) {
			try {
				tags = json.getJSONArray(TAG_TAGS);
				for (int i = 0; i < tags.length(); i++) {
					JSONObject jo = tags.getJSONObject(i);
					hashMap = new HashMap<String, String>();
					hashMap.put(TAG_NAME, jo.getString(TAG_NAME));
					// getString turns a numeric value into text, so "vcount": 12 is stored as
					// "12".
					hashMap.put(KEY_COUNT, jo.getString(TAG_VCOUNT));
					getKeywords().add(hashMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live list; entries added before a JSONException stay in it.
	 */
	public List<HashMap<String, String>> getKeywords() {
		return keywords;
	}
}
