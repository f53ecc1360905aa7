/*
 * Fetches a JSON document whose "navs" array holds top-level categories, each with a path and a
 * "children" array, and builds one GameNewNav per category. Each kept child becomes a map with the
 * keys "name" and "path". parse appends to navItems and never clears it.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameNewNav;
import org.tortefen.sports.utils.Utils;

public class UnitedNavJsonParser {
	
	private static final String TAG = "UnitedNavJsonParser";

	private static final String TAG_NAVS = "navs";
	//generic tags
	private static final String TAG_CHILDREN = "children";
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_PATH = "path";

	private ArrayList<GameNewNav> navItems = new ArrayList<GameNewNav>(); 

	public void parse(String url,Context context){
		
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();

			JSONObject json;
			try {
				json = jParser.getJSONFromUrl(url,context);
				
				if(json != null){
					JSONArray navs = json.getJSONArray(TAG_NAVS);
					for(int i = 0;i < navs.length(); i++){
						JSONObject oneNav = navs.getJSONObject(i);
						
						String category = oneNav.getString(TAG_CATEGORY);
						String path = oneNav.getString(TAG_PATH);
						JSONArray children = oneNav.getJSONArray(TAG_CHILDREN);
						List<HashMap<String, String>> childrenArr = new ArrayList<HashMap<String,String>>();
						// at most five children, followed by a "more" entry
						for(int j =0; j < Math.min(5, children.length());j++){
							JSONObject child = children.getJSONObject(j);
							String childCategory = child.getString(TAG_CATEGORY);
							String childPath = child.getString(TAG_PATH);
							
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("name",childCategory);
							hashMap.put("path",childPath);
							childrenArr.add(hashMap);
							
						}
						// This entry is added to every category whatever its child count, and it
						// carries the fixed path "More" rather than a path from the JSON.
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("name","更多>>");
						hashMap.put("path","More");
						childrenArr.add(hashMap);
						getNavItems().add(new GameNewNav(category, path, childrenArr));
						
					}
				}
			} catch (JSONException e) {
				// A JSONException stops the loop and keeps the categories already added.
				e.printStackTrace();
			}

	}
	public ArrayList<GameNewNav> getNavItems() {
		return navItems;
	}
	public void setNavItems(ArrayList<GameNewNav> navItems) {
		this.navItems = navItems;
	}

}
