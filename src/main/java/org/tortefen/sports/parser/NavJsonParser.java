package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.utils.Utils;

public class NavJsonParser {
	
	private static final String TAG = "NavJsonParser";
	
	private static final String TAG_TVS = "tvs";
	/**
	 * The highlights flag and nav item come from the "recording" key, and the recordings ones from
	 * "highlights", exactly as these constants hold.
	 */
	private static final String TAG_HIGHLIGHTs = "recording";
	private static final String TAG_RECORDINGS = "highlights";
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
			// All four flags are read before any item is added, so a missing key leaves the list
			// empty rather than partial. Items are the key strings themselves, in this fixed
			// order.
			boolean isTvs = json.getBoolean(TAG_TVS);
			boolean isHighlights = json.getBoolean(TAG_HIGHLIGHTs);
			boolean isRecordings = json.getBoolean(TAG_RECORDINGS);
			boolean isNbaBoxscore = json.getBoolean(TAG_NBS);
			
			if(isTvs)
				getNavItems().add(TAG_TVS);
			if(isHighlights)
				getNavItems().add(TAG_HIGHLIGHTs);
			if(isRecordings)
				getNavItems().add(TAG_RECORDINGS);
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
