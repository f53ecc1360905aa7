/*
 * Fills the videos tab. parse fetches the list JSON itself and turns each entry of its "videos"
 * array into a GameVideo with Gson. Because GameVideo has no sid field, parse also records each
 * video's sid in mSids under the video's id. A tap looks that sid up again and hands it to
 * playVideo, which opens the detail screen when a sid is present and the player otherwise. mSids
 * is only ever added to here, so sids from earlier pages and reloads stay in it.
 */
package org.tortefen.sports.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.BaseAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.adapters.InformationListAdapter;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

/**
 * The videos tab: the sport's videos (GameVideo by Gson, as the recording detail reads them).
 */
@SuppressLint("ValidFragment")
public class SportVideoFragment extends SportListFragment<GameVideo> {
	private static final String TAG = "SportVideoFragment";
	private static final String VIDEO_LIST_URL = Config.BASE_URL + "/mobileApi/videos/?";

	private InformationListAdapter mAdapter;
	/** Video id to its sid, which GameVideo does not keep. */
	private Map<Integer, String> mSids = Collections.synchronizedMap(new HashMap<Integer, String>());

	public SportVideoFragment() {
	}

	public SportVideoFragment(String path) {
		super(path);
	}

	@Override
	protected BaseAdapter createAdapter(Context context) {
		mAdapter = new InformationListAdapter(context);
		return mAdapter;
	}

	@Override
	protected String getUrl(boolean more) {
		// For more, the offset is the number of videos already shown; a fresh load uses 0.
		return VIDEO_LIST_URL + pageParams(more ? getItemCount() : 0);
	}

	@Override
	protected List<GameVideo> parse(String url) {
		Utils.printLog(TAG, url);
		JSONObject json = new JSONParser().getJSONFromUrl(url, pActivity.getApplicationContext());
		// A failed fetch gives null, as does a malformed array below, so the caller gets null
		// rather than an empty list.
		if (json == null) {
			return null;
		}
		try {
			// A missing "videos" key throws JSONException, which the catch below turns into null.
			JSONArray arr = json.getJSONArray("videos");
			List<GameVideo> list = new ArrayList<GameVideo>();
			Gson gson = new Gson();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo = arr.getJSONObject(i);
				// Gson maps the entry's keys onto GameVideo's field names. The "sid" key has no
				// field there, hence the separate read below.
				GameVideo gv = gson.fromJson(jo.toString(), GameVideo.class);
				// A later entry with the same id replaces the earlier sid. An entry without "sid"
				// throws and drops the whole page.
				mSids.put(gv.getId(), jo.getString("sid"));
				list.add(gv);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void emptyList() {
		mAdapter.empty();
	}

	@Override
	protected void showItems(List<GameVideo> items) {
		// Items are added one at a time, then a single notifyDataSetChanged redraws the list once.
		for (GameVideo gv : items) {
			mAdapter.addItem(gv);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onItemTap(Object item) {
		GameVideo gv = (GameVideo) item;
		// mSids.get gives null for an id that was never parsed, and playVideo then opens the
		// player directly.
		playVideo(gv.getMobileUrl(), gv.getName(), mSids.get(gv.getId()), gv.getThumbUrl());
	}

	@Override
	public int getItemCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}
}
