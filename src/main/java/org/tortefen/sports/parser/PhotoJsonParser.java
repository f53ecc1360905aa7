/*
 * Fetches an album's pictures as SportPhoto objects from the "imgs" array. It then reads the
 * comment count and name from the "album" object. Images are read first, so a failure there leaves
 * commCount and albumName at their previous values. Callers read the list and the two album fields
 * through the getters after parse.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.SportPhoto;
import org.tortefen.sports.utils.Utils;

@SuppressWarnings("unused")
public class PhotoJsonParser {
	private static final String TAG = "PhotoShowJsonParser";
	
	private List<SportPhoto> photolist;

	private static final String TAG_IMGS = "imgs";
	private static final String TAG_ID = "id";
	private static final String TAG_URL = "url";
	private static final String TAG_ORIGINAL_URL = "originalUrl";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_HEIGHT = "height";
	private static final String TAG_WIDTH = "width";


	private static final String TAG_ALBUM = "album";
	private static final String TAG_COMMCOUNT = "commCount";
	private static final String TAG_ALBUMNAME = "albumName";
	
	/**
	 * Default to 0 and an empty string until a parse reaches the "album" object.
	 */
	private Integer commCount = 0;
	private String albumName = "";

	public PhotoJsonParser() {
		photolist = new ArrayList<SportPhoto>();
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url, context);
		if (tOb != null) {
			try {
				JSONArray dom = tOb.getJSONArray(TAG_IMGS);
				if (dom != null) {
					for (int i = 0; i < dom.length(); i++) {
						JSONObject ptd = dom.getJSONObject(i);
						Integer id = ptd.getInt(TAG_ID);
						String imgUrl = ptd.getString(TAG_URL);
						String originalUrl = ptd.getString(TAG_ORIGINAL_URL);
						String description = ptd.getString(TAG_DESCRIPTION);
						Integer width = ptd.getInt(TAG_WIDTH);
						Integer height = ptd.getInt(TAG_HEIGHT);
							
						// The constructor takes the description before the image URL, and the
						// original URL last.
						getPhotolist().add(new SportPhoto(id, description, imgUrl, width, height, originalUrl));
					}
				}
				
				// "album" is required: if it is absent, JSONException skips the album fields, but
				// the images added above remain.
				JSONObject aldom = tOb.getJSONObject(TAG_ALBUM);
				if (aldom != null) {
					commCount = aldom.getInt(TAG_COMMCOUNT);
					albumName = aldom.getString(TAG_ALBUMNAME);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the live list, which keeps growing across parses.
	 */
	public List<SportPhoto> getPhotolist() {
		return photolist;
	}

	public Integer getCommCount() {
		return commCount;
	}

	public String getAlbumName() {
		return albumName;
	}
}
