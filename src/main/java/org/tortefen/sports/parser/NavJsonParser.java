/*
 * Turns a JSON object of four feature flags into an ordered list of navigation item keys,
 * appending the key name for each flag that is true.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.utils.Utils;

public class NavJsonParser {
	
	private static final String TAG = "NavJsonParser";
	
	private static final String TAG_TVS = "tvs";
	private static final String TAG_RECORDING = "recording";
	private static final String TAG_HIGHLIGHTS = "highlights";
	private static final String TAG_NBS = "nbaBoxscore";
	
	private ArrayList<String> navItems = new ArrayList<String>();
	
	public NavJsonParser () {
		
	}
	
	/**
	 * 解析动态颜赛事导航栏数据
	 * @param url
	 * @param context
	 */
	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(url, context);
		if(json == null)
			return;
		
		try {
			// All four flags are read before any item is added, so one missing or non-boolean key
			// leaves navItems unchanged.
			boolean isTvs = json.getBoolean(TAG_TVS);
			boolean isRecording = json.getBoolean(TAG_RECORDING);
			boolean isHighlights = json.getBoolean(TAG_HIGHLIGHTS);
			boolean isNbaBoxscore = json.getBoolean(TAG_NBS);
			
			// Order is fixed as tvs, recording, highlights, nbaBoxscore, and the JSON key itself
			// is the item value; e.g. only tvs and highlights true gives [tvs, highlights].
			if(isTvs)
				getNavItems().add(TAG_TVS);
			if(isRecording)
				getNavItems().add(TAG_RECORDING);
			if(isHighlights)
				getNavItems().add(TAG_HIGHLIGHTS);
			if(isNbaBoxscore)
				getNavItems().add(TAG_NBS);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<String> getNavItems() {
		return navItems;
	}

	public void setNavItems(ArrayList<String> navItems) {
		this.navItems = navItems;
	}

}
