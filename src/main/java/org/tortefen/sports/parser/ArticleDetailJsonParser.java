/*
 * Fetches a JSON object for a URL and builds a single GameNews from its "article" object. The body
 * text is attached afterwards with setContent because the constructor takes no content argument.
 * Callers run parse and then read getNewsDetail, which stays null until some parse completes
 * without a JSONException.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.GameNews;
import org.tortefen.sports.utils.Utils;

public class ArticleDetailJsonParser {
	private static final String TAG = "ArticleJsonParser";

	private static final String TAG_ARTICLE = "article";
	private static final String TAG_SID = "sid";
	private static final String TAG_TITLE = "title";
	private static final String TAG_CONTENT = "content";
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

	/**
	 * A later successful parse replaces this value, while a failed fetch or a parse error leaves
	 * the previous article in place.
	 */
	private GameNews newsDetail = null;

	public ArticleDetailJsonParser() {
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject tOb = jParser.getJSONFromUrl(url, context);
		if (tOb != null) {
			try {
				JSONObject dom = tOb.getJSONObject(TAG_ARTICLE);
				String sid = dom.getString(TAG_SID);
				String title = dom.getString(TAG_TITLE);
				// "content" is the only optional key: it defaults to an empty string. Every other
				// key is required and throws JSONException when absent.
				String content = "";
				if(dom.has(TAG_CONTENT)){
					content = dom.getString(TAG_CONTENT);
				}
				Integer hits = dom.getInt(TAG_HITS);
				String author = dom.getString(TAG_AUTHOR);
				Integer addtime = dom.getInt(TAG_ADDTIME);
				String pubtime = dom.getString(TAG_PUBTIME);
				// The descriptive "modtime_desc" string fills modtime, while the numeric "modtime"
				// is read separately into modtimeSrc.
				String modtime = dom.getString(TAG_MODTIME_DESC);
				Integer modtimeSrc = dom.getInt(TAG_MODTIME);
				String source = dom.getString(TAG_SOURCE);
				String originUrl = dom.getString(TAG_ORIGIN_URL);

				String thumbId = dom.getString(TAG_THUMB_ID);

				Integer commcount = dom.getInt(TAG_COMM_COUNT);

				newsDetail = new GameNews(sid, title, hits, author, addtime, pubtime, modtime, modtimeSrc, source, originUrl, thumbId, commcount);
				newsDetail.setContent(content);
			} catch (JSONException e) {
				// No partial article is stored: newsDetail is assigned only after every required
				// key has been read.
				e.printStackTrace();
			}
		}
	}

	public GameNews getNewsDetail() {
		return newsDetail;
	}

}
