/*
 * Fetches a JSON object and turns each entry of its recommends array into a RecommendColumn
 * carrying title, thumbnail, description and a ZbbTouchEvent built from the entry's touchEvent
 * type and dataUrl. Results are appended to recommendColumns, which no method here clears.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.ZbbTouchEvent;
import org.tortefen.sports.utils.Utils;

public class RecommendColumnParser {
	private static final String TAG = "RecommendColumnParser";
	private static final String TAG_RECOMMENDS = "recommends";
	private static final String TAG_TITLE = "title";
	private static final String TAG_THUMB = "thumb";
	private static final String TAG_DESC = "desc";
	private static final String TAG_TOUCHEVENT = "touchEvent";
	private static final String TAG_TYPE = "type";
	private static final String TAG_DATAURL = "dataUrl";
	
	/**
	 * Filled only by parse; setRecommendColumns swaps in another list, which later parse calls
	 * append to.
	 */
	private ArrayList<RecommendColumn> recommendColumns = 
			new ArrayList<RecommendColumn>();
	


	public ArrayList<RecommendColumn> getRecommendColumns() {
		return recommendColumns;
	}

	public void setRecommendColumns(ArrayList<RecommendColumn> recommendColumns) {
		this.recommendColumns = recommendColumns;
	}

	public void parse (String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		
		JSONObject json = jParser.getJSONFromUrl(url, context);
		
		try {
			if(json != null) {
				JSONArray recommDoms = json.getJSONArray(TAG_RECOMMENDS);
				
				Utils.printLog(TAG, "recommDoms size " + recommDoms.length());
				
				// Every entry needs all three strings and a touchEvent object with both keys; the
				// first bad entry throws JSONException, which ends the loop while earlier entries
				// stay in the list. A null response leaves the list as it was.
				for(int i = 0; i < recommDoms.length(); i++) {
					JSONObject rd = recommDoms.getJSONObject(i);
					
					String title = rd.getString(TAG_TITLE);
					String thumb = rd.getString(TAG_THUMB);
					String desc = rd.getString(TAG_DESC);
					
					JSONObject teJo = rd.getJSONObject(TAG_TOUCHEVENT);
					ZbbTouchEvent zbbTouchEvent = 
							new ZbbTouchEvent(teJo.getString(TAG_TYPE), teJo.getString(TAG_DATAURL));
					
					recommendColumns.add(new RecommendColumn(thumb, title, desc, zbbTouchEvent));
				}
			}
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
}
