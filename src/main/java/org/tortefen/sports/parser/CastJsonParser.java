package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.LiveCast;
import org.tortefen.sports.utils.Utils;

public class CastJsonParser {
	private static final String TAG = "CastJsonParser";
    private static final String TAG_CAST ="live";
    private static final String TAG_ID = "id";
    private static final String TAG_PROGRAM_ID = "program_id";
    private static final String TAG_NUMBER = "number";
    private static final String TAG_PUBLISHER = "publisher";
    private static final String TAG_CONTENT = "content";

    private JSONArray casts = null;
 
    private ArrayList<LiveCast> liveCasts = new ArrayList<LiveCast>();

	/**
	 * @return the liveCasts
	 */
	public ArrayList<LiveCast> getLiveCasts() {
		return liveCasts;
	}

	/**
	 * @param liveCasts the liveCasts to set
	 */
	public void setLiveCasts(ArrayList<LiveCast> liveCasts) {
		this.liveCasts = liveCasts;
	}
    
	/**
	 * Fetches the JSON at url and adds one LiveCast for each entry of the "live" array. The list
	 * is never cleared, so repeated calls add to earlier results. A null response (a failed load)
	 * sets the list to null, so the caller can tell it from an answer with no casts.
	 */
	public void parse(String url, Context context) {
    	Utils.printLog(TAG, url);
    	JSONParser jParser = new JSONParser();
    	JSONObject json = jParser.getJSONFromUrl(url, context);
    	
    	try {
 
    	if (json != null) {
            // Getting array of live casts
            casts = json.getJSONArray(TAG_CAST);
 
            // looping through all casts
            for(int i = 0; i < casts.length(); i++){
                JSONObject c = casts.getJSONObject(i);
                 
                // Every field is required. A missing or non-numeric value throws JSONException,
                // which ends the loop; entries already added stay in liveCasts.
                Integer liveId = c.getInt(TAG_ID);
                Integer programId = c.getInt(TAG_PROGRAM_ID);
                Integer reportId = c.getInt(TAG_NUMBER);
                String publisher = c.getString(TAG_PUBLISHER);
                String content = c.getString(TAG_CONTENT);

                liveCasts.add(new LiveCast(liveId, programId, reportId, publisher, content));
            }

    	} else {
    		liveCasts = null;
    	}
    	} catch (JSONException e) {
            e.printStackTrace();
		}
    }
}
