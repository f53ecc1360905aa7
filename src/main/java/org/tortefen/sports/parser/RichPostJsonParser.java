/*
 * Fetches a JSON document whose "list" array holds posts and builds a GameRichPost for each one.
 * Any nested "reply" object is attached as the post's reply. parse appends to postList, which is
 * never cleared. Reply objects go to getRichPostViaJsonOb, which calls itself to follow a chain of
 * replies as deep as the JSON nests them.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameRichPost;
import org.tortefen.sports.utils.Utils;

public class RichPostJsonParser {
	
	private static final String TAG = "RichPostJsonParser";
	
	private static final String TAG_ID ="id";
	private static final String TAG_NAME = "name";
	private static final String TAG_LIST = "list";
	private static final String TAG_AVATAR_URL = "avatar_url"; 
	private static final String TAG_CONTENT = "content";
	private static final String TAG_TIME = "time";
	
	private static final String TAG_REPLY ="reply";
	private static final String TAG_STATUS ="status";
	private static final String TAG_GOOD = "good";
	private static final String TAG_BAD = "bad";
	private static final String TAG_LOU = "lou";

	
	private JSONArray clJson = null;
	private ArrayList<GameRichPost> postList = new ArrayList<GameRichPost>();

	public void parse(String url, Context context){
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject jsonFromUrl = jParser.getJSONFromUrl(url,context);						
		if(jsonFromUrl == null)
			return;

		try {						
		
			clJson = jsonFromUrl.getJSONArray(TAG_LIST);
			for(int i =0; i < clJson.length(); i++){
				JSONObject c = clJson.getJSONObject(i);
				
				Integer id = c.getInt(TAG_ID);																		
				String username = c.getString(TAG_NAME);
				String avatar = c.getString(TAG_AVATAR_URL);
				String content = c.getString(TAG_CONTENT);
				String time = c.getString(TAG_TIME);
				Integer good = c.getInt(TAG_GOOD);
				Integer bad = c.getInt(TAG_BAD);
				
				GameRichPost replyPost =null;
				// optJSONObject returns null both when "reply" is absent and when it is not an
				// object, so only a real object is followed; anything else leaves replyPost null.
				if(c.optJSONObject(TAG_REPLY) != null){
					JSONObject reply = c.getJSONObject(TAG_REPLY);
					
					replyPost = getRichPostViaJsonOb(reply);
				}
				
				
				// A JSONException in any top-level field stops the loop and keeps the posts added
				// before it.
				getPostList().add(new GameRichPost(id,avatar,username,content,time,good,bad,replyPost));
			
			}																												
		} catch (JSONException e) {																		
			e.printStackTrace();																												
		}	
	}

	/**
	 * Returns null instead of throwing when a required field is missing. A malformed reply
	 * therefore drops just that reply, and the post above it is still built with replyPost null.
	 * Example: post, then reply, then reply, where the innermost lacks "time", gives a two-level
	 * chain.
	 */
	public static GameRichPost getRichPostViaJsonOb(JSONObject job){
		GameRichPost post=null;
		try {

			Integer id = job.getInt(TAG_ID);																		
			String username = job.getString(TAG_NAME);
			String avatar = job.getString(TAG_AVATAR_URL);
			String content = job.getString(TAG_CONTENT);
			String time = job.getString(TAG_TIME);
			Integer good = job.getInt(TAG_GOOD);
			Integer bad = job.getInt(TAG_BAD);
			GameRichPost replyPost =null;
			if(job.optJSONObject(TAG_REPLY) != null){
				JSONObject reply = job.getJSONObject(TAG_REPLY);
				
				replyPost = getRichPostViaJsonOb(reply);
			}
			
			post = new GameRichPost(id,avatar,username,content,time,good,bad,replyPost);

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return post;
	}
	
	
	public ArrayList<GameRichPost> getPostList() {
		return postList;
	}

	
	public void setPostList(ArrayList<GameRichPost> postList) {
		this.postList = postList;
	}
	

}
