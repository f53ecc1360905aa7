/*
 * Reads a comment list from JSON into CommentMessage objects, one per entry of the list array,
 * each with an optional nested reply. parse walks the array and hands any reply object to
 * getRichPostViaJsonOb, which builds a GameRichPost and recurses into that reply's own reply, so a
 * chain of replies becomes a linked chain of posts. Results accumulate in postList across calls.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.CommentMessage;
import org.tortefen.sports.models.GameRichPost;
import org.tortefen.sports.utils.Utils;

public class MessageJsonParser {
	
	private static final String TAG = "MessageJsonParser";
	
	private static final String TAG_LIST = "list";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_AVATAR_URL = "avatar_url";
	private static final String TAG_CONTENT = "content";
	private static final String TAG_TIME = "time";
	private static final String TAG_GOOD = "good";
	private static final String TAG_BAD = "bad";
	private static final String TAG_REPLY = "reply";
	private static final String TAG_LOU = "lou";
	private static final String TAG_STATUS = "status";
	private static final String TAG_RES_NAME = "resName";
	private static final String TAG_RES_TYPE = "resType";
	private static final String TAG_RES_SID = "resSid";
	private static final String TAG_RES_TIME = "resTime";
	private static final String TAG_ITEM_SID = "itemSid";
	
	/**
	 * Grows with each parse call; nothing here clears it.
	 */
	private ArrayList<CommentMessage> postList = new ArrayList<CommentMessage>(); 
	
	/**
	 * Holds the last list array read; stays null until a response has a list.
	 */
	private JSONArray clJson = null;
	
	public MessageJsonParser () {
		
	}
	
	public void parse (String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();		
		JSONObject json = jParser.getJSONFromUrl(url, context);
		
		try {
			if(json != null) {
				// A missing list key or any bad entry throws into the catch below; entries added
				// before the failure stay in postList.
				clJson = json.getJSONArray(TAG_LIST);
				
				for(int i = 0; i < clJson.length(); i++) {
					JSONObject c = clJson.getJSONObject(i);
					Integer id = c.getInt(TAG_ID);
					String username = c.getString(TAG_NAME);
					String avatar = c.getString(TAG_AVATAR_URL);
					String content = c.getString(TAG_CONTENT);
					String time = c.getString(TAG_TIME);
					Integer good = c.getInt(TAG_GOOD);
					Integer bad = c.getInt(TAG_BAD);
					String resName = c.getString(TAG_RES_NAME);
					String resType = c.getString(TAG_RES_TYPE);
					String resSid = c.getString(TAG_RES_SID);
					String resTime = c.getString(TAG_RES_TIME);
					String itemSid = c.getString(TAG_ITEM_SID);
					
					GameRichPost replyPost = null;
					// optJSONObject returns null when reply is absent or not an object, so such
					// comments get a null reply.
					if(c.optJSONObject(TAG_REPLY) != null) {
						JSONObject reply = c.getJSONObject(TAG_REPLY);
						replyPost = getRichPostViaJsonOb(reply);
					}
					postList.add(new CommentMessage(id, avatar, username, content, time, good, bad, replyPost, 
							resName, resType, resSid, 0, resTime, itemSid));
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null if any required field is missing or mistyped. A failure deeper in a reply chain
	 * only nulls that level's replyPost, so the outer post is still built without it. Recursion
	 * depth equals the reply nesting depth.
	 */
	public static GameRichPost getRichPostViaJsonOb(JSONObject job) {
		GameRichPost post = null;
		
		try {
			Integer id = job.getInt(TAG_ID);
			String username = job.getString(TAG_NAME);
			String avatar = job.getString(TAG_AVATAR_URL);
			String content = job.getString(TAG_CONTENT);
			String time = job.getString(TAG_TIME);
			Integer good = job.getInt(TAG_GOOD);
			Integer bad = job.getInt(TAG_BAD);
			
			GameRichPost replyPost = null;
			if(job.optJSONObject(TAG_REPLY) != null) {
				JSONObject reply = job.getJSONObject(TAG_REPLY);
				replyPost = getRichPostViaJsonOb(reply);
			}
			
			post = new GameRichPost(id, avatar, username, content, time, good, bad, replyPost);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return post;
	}

	public ArrayList<CommentMessage> getPostList() {
		return postList;
	}

	public void setPostList(ArrayList<CommentMessage> postList) {
		this.postList = postList;
	}

	
}
