/*
 * Fetches a JSON document and turns each entry of its "navs" array into a map with the keys
 * navType, navName, navUrl and index. The index value is the entry's position in the array, as a
 * string. Entries are appended in array order to navs, which parse never clears.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.utils.Utils;

public class SportNavJsonParser {

	private static final String TAG = "NavsJsonParser";
	
	//game categories tags
	private static final String TAG_NAVS= "navs";
	//generic tags
	private static final String TAG_NAME = "name";
	private static final String TAG_TYPE = "type";
	private static final String TAG_URL = "url";

	
	private ArrayList<HashMap<String,String>> navs = new ArrayList<HashMap<String,String>>();
	int lineCounter = 0;

	public SportNavJsonParser(){
	
	}



	public void parse(String url,Context context){

		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url,context);
		try {

			if(tOb != null){
		
				JSONArray dom = tOb.getJSONArray(TAG_NAVS);
				if(dom != null){
					for(int i = 0; i < dom.length(); i++){

						JSONObject navJo = dom.getJSONObject(i);
						String navType =  navJo.getString(TAG_TYPE);
						String navName = navJo.getString(TAG_NAME);
						String navUrl = navJo.getString(TAG_URL);
						

						HashMap<String,String> hashMap = new HashMap<String, String>();
						hashMap.put("navType", navType);
						hashMap.put("navName", navName);
						hashMap.put("navUrl", navUrl);
						hashMap.put("index", String.valueOf(i));
						

						getNavs().add(hashMap);	

					}

				}
			}

		
		} catch (JSONException e) {
			e.printStackTrace();
			// After a JSONException, navs becomes null and the entries already added are lost, so
			// getNavs returns null rather than a partial list until setNavs replaces it.
			navs = null;
		}

		
	}



	public ArrayList<HashMap<String,String>> getNavs() {
		return navs;
	}



	public void setNavs(ArrayList<HashMap<String,String>> navs) {
		this.navs = navs;
	}

}
