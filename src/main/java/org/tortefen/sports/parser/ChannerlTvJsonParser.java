/*
 * Fetches a flat "mobileTvs" array and turns each entry into a GameTv, following the same link
 * rules as the stream loop in ChannelGroupJsonParser. A "match" link also carries ua, pattern and
 * a backup Tv, while other types keep url and the optional originUrl. Streams parsed before a
 * JSONException stay in the list.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.models.Tv;
import org.tortefen.sports.utils.Utils;

public class ChannerlTvJsonParser {
	private static final String TAG = "ChannerlTvJsonParser";

	private static final String TAG_MOBILE_TVS = "mobileTvs";
	 private static final String TAG_LINK="link";
	private static final String TAG_TYPE = "type";
	private static final String TAG_URL = "url";
	 private static final String TAG_ORIGINURL = "originUrl";
	private static final String TAG_PATTERN = "pattern";
	private static final String TAG_BACKUP = "backup";
	private static final String TAG_NAME = "name";
	private static final String TAG_UA = "ua";

	/**
	 * Created once by the constructor and only appended to, so repeated parses keep adding
	 * streams.
	 */
	private ArrayList<GameTv> mTvs = null;

	public ChannerlTvJsonParser() {
		mTvs = new ArrayList<GameTv>();
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url, context);
		if (tOb != null) {
			try {
				JSONArray dom = tOb.getJSONArray(TAG_MOBILE_TVS);
				for(int i=0;i<dom.length();i++){
					JSONObject mtvd = dom.getJSONObject(i);
					String mName = mtvd.getString(TAG_NAME);
					JSONObject mLink = mtvd.getJSONObject(TAG_LINK);
					String mType = mLink.getString(TAG_TYPE);
					String mUrl = mLink.getString(TAG_URL);
					// An absent "originUrl" becomes an empty string instead of an error.
					String mOriginUrl = "";
					if(mLink.has(TAG_ORIGINURL))
						mOriginUrl = mLink.getString(TAG_ORIGINURL);
					// Only the exact string "match" selects the extended constructor, and for that
					// type pattern, ua and backup must all be present.
					if (mType.equals("match")) {
						String pattern = mLink.getString(TAG_PATTERN);
						String ua = mLink.getString(TAG_UA);
						JSONObject backup = mLink.getJSONObject(TAG_BACKUP);
						Tv backupTv = new Tv(mName, backup.getString(TAG_TYPE),
								backup.getString(TAG_URL));
						mTvs.add(new GameTv(mName,
								mType, mUrl, ua, pattern, mOriginUrl, backupTv));
					} else {
						mTvs.add(new GameTv(mName,mType,
									mUrl, mOriginUrl));
					}

					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<GameTv> getmTvs(){
		return mTvs;
	}
}
