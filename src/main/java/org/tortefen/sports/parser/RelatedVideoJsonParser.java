/*
 * Fetches a JSON document from a URL and builds two result lists from it. The first holds one
 * video group per entry of the "recordings" array. The second is a flat list of highlight videos
 * from the "highlights" array. parse fills both lists and the getters expose them; nothing clears
 * them, so a second parse on the same instance appends to the earlier results. Recordings are read
 * before highlights, so a JSONException stops parsing at that point, keeps any groups already
 * added, and leaves highlights empty if the failure came during recordings.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.models.GameVideoGroup;
import org.tortefen.sports.utils.Utils;

public class RelatedVideoJsonParser {
	
	private static final String TAG = "VideoJsonParser";
	private static final String TAG_DEFAULT_MOBILE_URL = "defaultMobileUrl";
	private static final String TAG_SHOW_URL = "defaultShowUrl";
	
	//video sub-group tags
	private static final String TAG_HIGHLIGHTS = "highlights";
	private static final String TAG_TOTAL = "total";
	private static final String TAG_HITS = "hits";
	private static final String TAG_RECORDINGS = "recordings";
	private static final String TAG_THUMB = "thumbSrc";
	
	
	//video tags
	private static final String TAG_ID = "id";
	private static final String TAG_BJC = "bjc";
	private static final String TAG_SPORT = "sport";
	private static final String TAG_SOURCE = "source";
	private static final String TAG_VIDEO = "video";
	private static final String TAG_LEAGUE = "league";
	private static final String TAG_BNAME = "shortname";
	private static final String TAG_LENGTH = "length";
	private static final String TAG_NAME = "name";
	private static final String TAG_ADDTIME = "addtime";
	private static final String TAG_MODTIME = "modtime";
	private static final String TAG_MODTIME_SRC = "modtime_src";
	private static final String TAG_MOBILE_IMG_URL = "mobileImgUrl";
	private static final String TAG_VCOUNT = "v_count";
	private static final String TAG_VIDEOS = "videos";

	
	/**
	 * Holds the "recordings" array read by parse; it is read only inside that method's loop.
	 */
	private JSONArray recordingVideos = null;
	private List<GameVideoGroup> videoGroups = new ArrayList<GameVideoGroup>();
	private ArrayList<GameVideo> highlightGroup = new ArrayList<GameVideo>();

	public RelatedVideoJsonParser(){
	}

	
	/**
	 * Returns with the lists unchanged when the fetch yields null. Each recording entry supplies a
	 * source string and a "videos" array. A group is appended only after all of its videos have
	 * parsed, so a bad video drops its whole group.
	 */
	public void parse(String url,Context context){

		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(url,context);
		if(json == null)
			return;
		
		try {
		    recordingVideos = json.getJSONArray(TAG_RECORDINGS);
		    for(int i = 0; i < recordingVideos.length(); i++){
		    	JSONObject videoJos = recordingVideos.getJSONObject(i);
		    	
		    	//subgroup video tags
		    	String source = videoJos.getString(TAG_SOURCE); 
		    	JSONArray videoJArr = videoJos.getJSONArray(TAG_VIDEOS);
		    	
		    	List<GameVideo> videoGroup = new ArrayList<GameVideo>();
		    	for(int j = 0 ; j < videoJArr.length(); j++){
		    		JSONObject video = videoJArr.getJSONObject(j);
		    		
		    		// org.json getters throw JSONException when a key is missing, so every field
		    		// read here is required; one absent field abandons this group and every later
		    		// one.
		    		Integer id = video.getInt(TAG_ID);
		    		Integer sport = video.getInt(TAG_SPORT);
		    		Integer league = video.getInt(TAG_LEAGUE);
		    		String name = video.getString(TAG_NAME);
		    		String bname = video.getString(TAG_BNAME);
		    		String length = video.getString(TAG_LENGTH);
		    		// The values are discarded; these reads only make addtime and modtime required
		    		// in each video entry.
		    		video.getString(TAG_ADDTIME);
		    		video.getString(TAG_MODTIME); 
		    		String modtime_src = video.getString(TAG_MODTIME_SRC); 
		    		String mobileImgUrl = video.getString(TAG_MOBILE_IMG_URL); 
		    		String bjc = video.getString(TAG_BJC); 
		    		String mobileType;
		    		
		    		// The array needs at least two elements, type before URL; a shorter array
		    		// makes getString(1) throw and ends the parse.
		    		JSONArray defaultMobile = video.getJSONArray(TAG_DEFAULT_MOBILE_URL);
		    		mobileType = defaultMobile.getString(0); //mobile type
		    		String defaultMobileUrl = defaultMobile.getString(1); //mobile play url
		    		
		    		//required in the entry but not used here
		    		video.getString(TAG_SHOW_URL);  
		    		
		 
		    		// Recording videos take their count from v_count, while highlights take it
		    		// from hits.
		    		Integer total = video.getInt(TAG_VCOUNT);
		    		GameVideo gameVideo = new GameVideo(id, bjc,sport, league, length, name, bname, defaultMobileUrl, mobileType, mobileImgUrl,total,modtime_src);
		    		
					videoGroup.add(gameVideo);
					
		    	}
		    	getVideoGroups().add(new GameVideoGroup(videoGroup,source));
		    	

		    }
		    // Highlights take their image from thumbSrc instead of mobileImgUrl, read no v_count,
		    // and pass an empty string for modtime_src.
		    JSONArray hlDoms = json.getJSONArray(TAG_HIGHLIGHTS);
		    for(int i =0; i < hlDoms.length(); i++){
		    	JSONObject hld = hlDoms.getJSONObject(i);
		    	
		    	Integer hId = hld.getInt(TAG_ID);
		    	Integer hSport = hld.getInt(TAG_SPORT);
		    	Integer hLeague = hld.getInt(TAG_LEAGUE);
		    	String hName = hld.getString(TAG_NAME);
		    	String hBname = hld.getString(TAG_BNAME);
		    	String hLength = hld.getString(TAG_LENGTH);
		    	// The value is discarded; the read only makes modtime required in each highlight.
		    	hld.getString(TAG_MODTIME); 
		    	String hMobileImgUrl = hld.getString(TAG_THUMB); 
		    	String hBjc = hld.getString(TAG_BJC); 
		    	String hmodtime_src = ""; 
		    	
		    	JSONArray hDefaultMobile = hld.getJSONArray(TAG_DEFAULT_MOBILE_URL);
		    	String hDefaultMobileType = hDefaultMobile.getString(0); //mobile type
		    	String hDefaultMobileUrl = hDefaultMobile.getString(1); //mobile play url
		    	
		    	Integer hTotal = hld.getInt(TAG_HITS);
		    	GameVideo highlight = new GameVideo(hId, hBjc,hSport, hLeague, hLength, hName, hBname, 
		    										hDefaultMobileUrl, hDefaultMobileType, hMobileImgUrl, hTotal,hmodtime_src);
		    	getHighlightGroup().add(highlight);
		    }

		} catch (JSONException e) {
		    e.printStackTrace();
		}
	}
	
	public List<GameVideoGroup> getVideoGroups() {
		return videoGroups;
	}

	public void setVideoGroups(List<GameVideoGroup> videoGroups) {
		this.videoGroups = videoGroups;
	}


	public ArrayList<GameVideo> getHighlightGroup() {
		return highlightGroup;
	}


	public void setHighlightGroup(ArrayList<GameVideo> highlightGroup) {
		this.highlightGroup = highlightGroup;
	}
	
	

}
