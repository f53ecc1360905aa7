/*
 * Fetches a JSON object for a URL through JSONParser and turns each entry of its "album" array
 * into a SportAlbum. The albums are appended to a list that the caller reads with getPhotolist
 * once parse has returned. Because the list is kept between calls, repeated parses keep adding to
 * it. A missing key or wrongly typed value in any entry ends parsing and nulls the list.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.SportAlbum;
import org.tortefen.sports.utils.Utils;

@SuppressWarnings(value = "unused")
public class AlbumJsonParser {
	private static final String TAG = "PhotoJsonParser";
	
	/**
	 * Created empty by the constructor and recreated by parse only when it is null, so results
	 * from successive successful parses accumulate in one list.
	 */
	private List<SportAlbum> photolist;

	private static final String TAG_ALBUM = "album";
	private static final String TAG_ID = "id";
	private static final String TAG_SID = "sid";
	private static final String TAG_NAME = "name";
	private static final String TAG_BNAME = "bname";
	private static final String TAG_THUMB = "thumbSrc";
	private static final String TAG_FIRSTIMG = "firstImg";
	private static final String TAG_FIRSTIMGDESC = "firstImgDescription";
	private static final String TAG_MODTIME = "modtime";
	private static final String TAG_VCOUNT = "v_count";
	private static final String TAG_COMMCOUNT = "commCount";
	private static final String TAG_THUMB_IMG_ID = "thumbImgId";

	public AlbumJsonParser() {
		photolist = new ArrayList<SportAlbum>();
	}

	/**
	 * When the fetch yields null nothing changes: the list keeps whatever the previous call left,
	 * including null.
	 */
	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url, context);
		if (tOb != null) {
			if (photolist == null) {
				photolist = new ArrayList<SportAlbum>();
			}
			try {
				JSONArray dom = tOb.getJSONArray(TAG_ALBUM);
				if (dom != null) {
					for (int i = 0; i < dom.length(); i++) {
						JSONObject ptd = dom.getJSONObject(i);
						// getInt and getString throw JSONException for an absent key, so one
						// incomplete album sends the whole loop to the catch below.
						Integer id = ptd.getInt(TAG_ID);
						String sid = ptd.getString(TAG_SID);
						String name = ptd.getString(TAG_NAME);
						String bname = ptd.getString(TAG_BNAME);
						String thumb = ptd.getString(TAG_THUMB);

						String firstImg = ptd.getString(TAG_FIRSTIMG);
						String firstImgDesc = ptd.getString(TAG_FIRSTIMGDESC);
						String modtime = ptd.getString(TAG_MODTIME);

						Integer vcount = ptd.getInt(TAG_VCOUNT);
						Integer commCount = ptd.getInt(TAG_COMMCOUNT);

						String thumbSid = ptd.getString(TAG_THUMB_IMG_ID);

						// The value read from "thumbImgId" goes in as the last constructor
						// argument, after the two counts.
						photolist.add(new SportAlbum(id, sid, name, bname, thumb, firstImg, firstImgDesc, modtime, vcount, commCount, thumbSid));
					}
				}
			} catch (JSONException e) {
				// Albums added before the failing entry are discarded, and getPhotolist returns
				// null after this, until a later parse that fetches something starts a new list.
				photolist = null;
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see later appends; it may be null after
	 * a failed parse.
	 */
	public List<SportAlbum> getPhotolist() {
		return photolist;
	}
}
