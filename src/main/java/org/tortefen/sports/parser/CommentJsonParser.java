/*
 * Downloads a JSON document and turns each entry of its "list" array into a GameChat from the keys
 * "id", "name", "content", "lou" and "time". parse appends to one list it never clears; a null
 * response adds nothing, and a JSONException stops the loop but keeps the entries already added.
 * The static getGameChatViaJsonOb builds a single GameChat from one object using the same five
 * keys, for callers that already hold the JSON.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameChat;
import org.tortefen.sports.utils.Utils;

public class CommentJsonParser {
	private static final String TAG = "CommentJsonParser";
	
	private static final String TAG_LIST = "list";
  
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_LOU = "lou";
    private static final String TAG_TIME = "time";
    private static final String TAG_STATUS = "status";

    private JSONArray clJson = null;
 
    /**
     * Returned as is by getCommList, so appends from later parse calls show up in a list the
     * caller already holds.
     */
    private ArrayList<GameChat> commList = new ArrayList<GameChat>();

	/**
	 * @return the commList
	 */
	public ArrayList<GameChat> getCommList() {
		return commList;
	}

	/**
	 * @param commList the commList to set
	 */
	public void setCommList(ArrayList<GameChat> commList) {
		this.commList = commList;
	}


	public void parse(String url, Context context) {
    	Utils.printLog(TAG, url);
    	JSONParser jParser = new JSONParser();
    	JSONObject json = jParser.getJSONFromUrl(url, context);
    	
    	try {
    	if (json != null) {
            // Getting array of comments
    		clJson = json.getJSONArray(TAG_LIST);
 
            // looping through all comments
            for(int i = 0; i < clJson.length(); i++){
                JSONObject c = clJson.getJSONObject(i);
                 
                Integer id = c.getInt(TAG_ID);
                String name = c.getString(TAG_NAME);
                String content = c.getString(TAG_CONTENT);
                // "lou" is kept as a string and passed as the fourth GameChat argument.
                String floor = c.getString(TAG_LOU);
                String time = c.getString(TAG_TIME);
                

                commList.add(new GameChat(id, name, content, floor, time));
            }

    	}
    	} catch (JSONException e) {
            e.printStackTrace();
		}
    }
    
	/**
	 * Returns null rather than throwing when any of the five keys is missing or has the wrong
	 * type, so callers must check the result.
	 */
	public static GameChat getGameChatViaJsonOb(JSONObject post) {
		GameChat chat = null;
        
    	try{
        	Integer id = post.getInt(TAG_ID);
        	String name = post.getString(TAG_NAME);
        	String content = post.getString(TAG_CONTENT);
        	String floor = post.getString(TAG_LOU);
        	String time = post.getString(TAG_TIME);
        	    	
        	chat = new GameChat(id,name,content,floor,time);
    	} catch (JSONException e) {
            e.printStackTrace();
		}
    	
		return chat;
		
	}

}
