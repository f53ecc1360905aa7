/*
 * Fetches channel groups as a three-level structure: "channelGroups" hold "channels", and each
 * channel holds "mobileTvsV3" entries. These become ChannelTvGroup, GameChannel and GameTv
 * objects. A "match" link also reads ua, pattern and a nested backup link, turned into a Tv; any
 * other link type keeps only url and the optional originUrl. A JSONException stops parsing,
 * keeping only the groups finished before it.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.ChannelTvGroup;
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.models.Tv;
import org.tortefen.sports.utils.Utils;

public class ChannelGroupJsonParser {
	private static final String TAG = "ChannelGroupJsonParser";

	private static final String TAG_CHANNELGROUPS = "channelGroups";
	private static final String TAG_TYPE = "type";
	private static final String TAG_TYPEDESC = "typeDesc";
	private static final String TAG_CHANNELS = "channels";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_PATH = "path";
	private static final String TAG_RANK = "rank";
	private static final String TAG_KEYWORD = "keyword";
	private static final String TAG_PLAYER = "player";
	private static final String TAG_LOGO_ID = "logoId";
	private static final String TAG_MOBILE_TVS_V3 = "mobileTvsV3";
	private static final String TAG_LINK = "link";
	private static final String TAG_URL = "url";
	private static final String TAG_ORIGINURL = "originUrl";
	// only read for "match" links
	private static final String TAG_PATTERN = "pattern";
	private static final String TAG_UA = "ua";
	private static final String TAG_BACKUP = "backup";

	/**
	 * Holds the raw "channelGroups" array from the latest parse and is read only inside parse.
	 */
	private JSONArray channelGroupsJa = null;
	/**
	 * Created once in the constructor and only appended to, so successive parses accumulate
	 * groups.
	 */
	private List<ChannelTvGroup> channelGroups = null;

	public ChannelGroupJsonParser() {
		channelGroups = new ArrayList<ChannelTvGroup>();
	}

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(url, context);
		if (json != null) {
			try {
				channelGroupsJa = json.getJSONArray(TAG_CHANNELGROUPS);
				// A group is added only after all its channels and streams are parsed, so a group
				// that fails partway is dropped entirely.
				for (int i = 0; i < channelGroupsJa.length(); i++) {
					JSONObject chGroupsJos = channelGroupsJa.getJSONObject(i);
					Integer type = chGroupsJos.getInt(TAG_TYPE);
					String typeDesc = chGroupsJos.getString(TAG_TYPEDESC);
					JSONArray channelJArr = chGroupsJos.getJSONArray(TAG_CHANNELS);
					List<GameChannel> channels = new ArrayList<GameChannel>();
					for (int j = 0; j < channelJArr.length(); j++) {
						JSONObject chaJo = channelJArr.getJSONObject(j);
						Integer id = chaJo.getInt(TAG_ID);
						String name = chaJo.getString(TAG_NAME);
						String path = chaJo.getString(TAG_PATH);
						String keyword = chaJo.getString(TAG_KEYWORD);
						String player = chaJo.getString(TAG_PLAYER);
						Integer rank = chaJo.getInt(TAG_RANK);
						// "logoId" is optional and defaults to an empty string. "mobileTvsV3" on
						// the next lines is required for every channel.
						String logoId = "";
						if (chaJo.has(TAG_LOGO_ID))
							logoId = chaJo.getString(TAG_LOGO_ID);
						JSONArray mtvs = chaJo.getJSONArray(TAG_MOBILE_TVS_V3);
						ArrayList<GameTv> tvList = new ArrayList<GameTv>();
						for (int k = 0; k < mtvs.length(); k++) {
							JSONObject mtvd = mtvs.getJSONObject(k);
							String mName = mtvd.getString(TAG_NAME);
							JSONObject mLink = mtvd.getJSONObject(TAG_LINK);
							String mType = mLink.getString(TAG_TYPE);
							String mUrl = mLink.getString(TAG_URL);
							String mOriginUrl = "";
							if(mLink.has(TAG_ORIGINURL))
								mOriginUrl = mLink.getString(TAG_ORIGINURL);
							// Case-sensitive comparison against a literal: a type of "Match" takes
							// the plain branch and skips pattern, ua and backup.
							if (mType.equals("match")) {
								String pattern = mLink.getString(TAG_PATTERN);
								String ua = mLink.getString(TAG_UA);
								JSONObject backup = mLink.getJSONObject(TAG_BACKUP);
								// The backup Tv takes the stream's own name, but the type and url
								// come from the backup object, where both keys are required.
								Tv backupTv = new Tv(mName, backup.getString(TAG_TYPE), backup.getString(TAG_URL));
								// Note the argument order: ua precedes pattern, and the origin URL
								// and backup come last.
								tvList.add(new GameTv(mName, mType, mUrl, ua, pattern, mOriginUrl, backupTv));
							} else {
								tvList.add(new GameTv(mName, mType, mUrl, mOriginUrl));
							}
						}
						channels.add(new GameChannel(id, name, path, rank, keyword, player, logoId, tvList));
					}
					channelGroups.add(new ChannelTvGroup(channels, type, typeDesc));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<ChannelTvGroup> getChannelGroups() {
		return channelGroups;
	}

}
