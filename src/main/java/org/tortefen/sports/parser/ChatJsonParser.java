/*
 * Fetches a JSON document and turns each entry of its "cast" array into a LiveCast, reading
 * "live_id", "program_id" and "report_id" as the three integer ids. Results are appended to one
 * list that parse never clears, and a null response leaves that list unchanged. The first
 * JSONException stops the loop, keeping the items added before it.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.LiveCast;
import org.tortefen.sports.utils.Utils;

public class ChatJsonParser {
	private static final String TAG = "CastJsonParser";
    private static final String TAG_CAST ="cast";
    private static final String TAG_LIVE_ID = "live_id";
    private static final String TAG_PROGRAM_ID = "program_id";
    private static final String TAG_REPORT_ID = "report_id";
    private static final String TAG_PUBLISHER = "publisher";
    private static final String TAG_CONTENT = "content";

    /**
     * Holds the array from the last successful fetch; it is only written by parse.
     */
    private JSONArray casts = null;
 
    /**
     * getLiveCasts returns this list itself, so callers see later appends; setLiveCasts swaps in
     * the list parse will add to.
     */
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
    
	public void parse(String url, Context context) {
    	Utils.printLog(TAG, url);
    	JSONParser jParser = new JSONParser();
    	JSONObject json = jParser.getJSONFromUrl(url, context);
    	
    	try {
 
    	if (json != null) {
            // Getting array of casts
            casts = json.getJSONArray(TAG_CAST);
 
            // looping through all casts
            for(int i = 0; i < casts.length(); i++){
                JSONObject c = casts.getJSONObject(i);
                 
                // Each of these five keys is required; a missing one throws and ends the parse at
                // this entry.
                Integer liveId = c.getInt(TAG_LIVE_ID);
                Integer programId = c.getInt(TAG_PROGRAM_ID);
                Integer reportId = c.getInt(TAG_REPORT_ID);
                String publisher = c.getString(TAG_PUBLISHER);
                String content = c.getString(TAG_CONTENT);

                liveCasts.add(new LiveCast(liveId, programId, reportId, publisher, content));
            }

    	}
    	} catch (JSONException e) {
            e.printStackTrace();
		}
    }
}
