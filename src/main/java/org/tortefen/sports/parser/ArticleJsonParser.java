/*
 * Fetches a JSON object for a URL and maps each entry of its "articles" array to a GameNews
 * summary, with no body text. The summaries accumulate in one list that getNewslist returns. The
 * list grows across successive successful parses.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameNews;
import org.tortefen.sports.utils.Utils;

public class ArticleJsonParser {

	private static final String TAG = "ArticleJsonParser";
	/**
	 * Starts empty from the constructor; parse recreates it only when a previous parse error has
	 * set it to null.
	 */
	private List<GameNews> newslist;

	private static final String TAG_ARTICLES = "articles";
	private static final String TAG_SID = "sid";
	private static final String TAG_TITLE = "title";
	private static final String TAG_HITS = "hits";
	private static final String TAG_AUTHOR = "author";
	private static final String TAG_ADDTIME = "add_time";
	private static final String TAG_PUBTIME = "pubtime";
	private static final String TAG_MODTIME_DESC = "modtime_desc";
	private static final String TAG_MODTIME = "modtime";
	private static final String TAG_SOURCE = "source";
	private static final String TAG_ORIGIN_URL = "origin_url";
	private static final String TAG_THUMB_ID = "thumb_id";
	private static final String TAG_COMM_COUNT = "comm_count";

	public ArticleJsonParser() {
		newslist = new ArrayList<GameNews>();
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url, context);
		// A null fetch skips everything, leaving the list exactly as it was, possibly null.
		if (tOb != null) {
			if (newslist == null) {
				newslist = new ArrayList<GameNews>();
			}
			try {
				// An absent "articles" key throws here and takes the catch path, the same as a bad
				// entry.
				JSONArray dom = tOb.getJSONArray(TAG_ARTICLES);
				if (dom != null) {
					for (int i = 0; i < dom.length(); i++) {
						JSONObject atd = dom.getJSONObject(i);
						String sid = atd.getString(TAG_SID);
						String title = atd.getString(TAG_TITLE);
						Integer hits = atd.getInt(TAG_HITS);
						String author = atd.getString(TAG_AUTHOR);
						Integer addtime = atd.getInt(TAG_ADDTIME);
						String pubtime = atd.getString(TAG_PUBTIME);
						// As in ArticleDetailJsonParser, "modtime_desc" becomes modtime and the
						// numeric "modtime" becomes modtimeSrc.
						String modtime = atd.getString(TAG_MODTIME_DESC);
						Integer modtimeSrc = atd.getInt(TAG_MODTIME);
						String source = atd.getString(TAG_SOURCE);
						String originUrl = atd.getString(TAG_ORIGIN_URL);
						String thumbId = atd.getString(TAG_THUMB_ID);
						Integer commcount = atd.getInt(TAG_COMM_COUNT);

						// Appends through the getter, which returns this same field, so the entry
						// lands in newslist.
						getNewslist().add(new GameNews(sid, title, hits, author, addtime, pubtime, modtime, modtimeSrc, source, originUrl, thumbId, commcount));
					}
				}
			} catch (JSONException e) {
				// Null tells a parse error apart from a failed fetch or an empty array, which both
				// leave an empty list. A later parse that fetches something starts a new list.
				newslist = null;
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the live list, not a copy, which can be null after a parse error.
	 */
	public List<GameNews> getNewslist() {
		return newslist;
	}

}
