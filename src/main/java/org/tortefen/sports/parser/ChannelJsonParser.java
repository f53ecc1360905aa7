/*
 * Downloads a JSON document of TV channels and turns each entry of its "channels" array into a
 * GameChannel, each holding a list of GameTv streams from its nested "mobileTvs" array. The parser
 * does the fetch and parsing in one call, and results pile up in a list that parse never clears,
 * so repeated calls append. A null response leaves the list as it was. Any JSONException ends the
 * whole parse early, so channels added before the failing entry stay in the list.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.utils.Utils;

public class ChannelJsonParser {
	private static final String TAG = "ChannelJsonParser";
	private static final String TAG_CHANNEL = "channels";
    
	private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_PATH = "path";
    private static final String TAG_RANK = "rank";
    private static final String TAG_KEYWORD = "keyword";
    private static final String TAG_PLAYER = "player";
    private static final String TAG_MOBILE_TVS = "mobileTvs";
    private static final String TAG_LOGO_ID= "logoId";
    
    private static final String TAG_LINK = "link";
    private static final String TAG_ORIGINURL = "originUrl";
    
    /**
     * Shared by parse and the accessors; getmChannels hands out this same list, and setmChannels
     * makes later parse calls append to the list passed in.
     */
    private ArrayList<GameChannel> mChannels = new ArrayList<GameChannel>();

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
    	JSONParser jParser = new JSONParser();
    	JSONObject tOb = jParser.getJSONFromUrl(url, context);
    	JSONObject cd; 
    	
    	try {
    	if (tOb != null) {
            // Getting array of channels
    		JSONArray dom = tOb.getJSONArray(TAG_CHANNEL);
    		
            // looping through all channels
            for(int i = 0; i < dom.length(); i++){
            	cd = dom.getJSONObject(i);

                Integer id = cd.getInt(TAG_ID);
            	String name = cd.getString(TAG_NAME);
            	String path = cd.getString(TAG_PATH);
            	String keyword = cd.getString(TAG_KEYWORD);
            	String player = cd.getString(TAG_PLAYER);
                Integer rank = cd.getInt(TAG_RANK);
                // A missing "logoId" yields an empty string; every other channel key is required.
                String logoId = "";
                if (cd.has(TAG_LOGO_ID)) {logoId = cd.getString(TAG_LOGO_ID); }
                
            	// A channel without "mobileTvs" throws here, so neither it nor any later channel
            	// is added.
            	JSONArray mtvs = cd.getJSONArray(TAG_MOBILE_TVS);
                
            	List<GameTv> tvList = new ArrayList<GameTv>();
            	
                JSONObject mtvd; 
                for (int j = 0; j < mtvs.length(); j++) {
                	mtvd = mtvs.getJSONObject(j);
                	
                	String mName = mtvd.getString(TAG_NAME);

                	// link holds [type, url]
                	JSONArray mLink = mtvd.getJSONArray(TAG_LINK);
                	// The "link" array must hold at least two items; with fewer, getString(1)
                	// throws and parsing stops at this channel.
                	String mType = mLink.getString(0);
                	String mUrl = mLink.getString(1);
                	
                	// Optional, like logoId: defaults to an empty string when "originUrl" is
                	// absent.
                	String mOriginUrl = "";
                	if (mtvd.has(TAG_ORIGINURL)) {
                		mOriginUrl = mtvd.getString(TAG_ORIGINURL);
                	}
                	
                	tvList.add(new GameTv(mName, mType, mUrl, mOriginUrl));
                }
                
                // Added only once every stream has parsed, so a half-built channel never reaches
                // the list.
                getmChannels().add(new GameChannel(id, name, path, rank, keyword, player, logoId, tvList));
            }

    	}
    	} catch (JSONException e) {
            e.printStackTrace();
		}
	}

	/**
	 * @return the mChannels
	 */
	public ArrayList<GameChannel> getmChannels() {
		return mChannels;
	}

	/**
	 * @param mChannels the mChannels to set
	 */
	public void setmChannels(ArrayList<GameChannel> mChannels) {
		this.mChannels = mChannels;
	}
}
