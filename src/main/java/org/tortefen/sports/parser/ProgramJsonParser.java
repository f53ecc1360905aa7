/*
 * Loads the schedule JSON through JSONParser and turns it into two lists: one SimpleProgram per
 * day, each holding its SimpleGames, and the RecommendColumns with their touch events. Callers run
 * parse and then read getPrograms and getRecommendColumns; each parse replaces both lists. A null
 * program list after a parse is how callers can tell that the fetch or the JSON failed.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.models.Team;
import org.tortefen.sports.models.ZbbTouchEvent;
import org.tortefen.sports.utils.Utils;

/**
 * Reads the schedule answer: "programs" (one entry per day with its games) and "recommends".
 * Every parse starts new lists; the program list is null when the load or the JSON fails.
 */
public class ProgramJsonParser {
	private static final String TAG = "ProgramJsonParser";
	private static final String TAG_PROGRAMS = "programs";
	private static final String TAG_YMD = "ymd";
	private static final String TAG_DATE = "date";
	private static final String TAG_CURRENT = "current";
	private static final String TAG_GAMES = "games";
	private static final String TAG_ID = "id";
	private static final String TAG_SID = "sid";
	private static final String TAG_TIME = "time";
	private static final String TAG_NAME = "name";
	private static final String TAG_STATUS = "status";
	private static final String TAG_TIME_NAME = "timeName";
	private static final String TAG_DIG = "dig";
	private static final String TAG_INFO = "info";
	private static final String TAG_SOURCE = "source";
	private static final String TAG_HOMEINFO = "homeInfo";
	private static final String TAG_AWAYINFO = "guestInfo";
	private static final String TAG_LOGO = "logo";
	private static final String TAG_SCORE = "score";
	private static final String TAG_LEAGUE_DESC = "leagueDesc";
	private static final String TAG_IS_IMPORTANT = "isImportant";
	private static final String TAG_FONTCOLOR = "fontColor";
	private static final String TAG_MOBILE_TVS = "mobileTvs";
	private static final String TAG_RECOMMENDS = "recommends";
	private static final String TAG_TITLE = "title";
	private static final String TAG_THUMB = "thumb";
	private static final String TAG_DESC = "desc";
	private static final String TAG_TOUCHEVENT = "touchEvent";
	private static final String TAG_TYPE = "type";
	private static final String TAG_DATAURL = "dataUrl";

	/**
	 * Empty until the first parse; after a parse it is either the full day list or null.
	 */
	private List<SimpleProgram> programs = new LinkedList<SimpleProgram>();
	private List<RecommendColumn> recommendColumns = new ArrayList<RecommendColumn>();

	public void parse(String url, Context context) {
		Utils.printLog(TAG, url);
		// Cleared before the fetch so that any early return leaves null, never the previous
		// result; the recommend list is reset to empty instead.
		programs = null;
		recommendColumns = new ArrayList<RecommendColumn>();
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(url, context);
		if (json == null) {
			return;
		}
		try {
			// Days are collected in a local list and published only at the end, so a JSONException
			// halfway leaves programs null rather than half filled. Recommend columns are added
			// straight to the field, so entries added before a failure stay in it.
			List<SimpleProgram> list = new LinkedList<SimpleProgram>();
			// "programs" and "recommends" are both required keys; a missing one throws
			// JSONException and programs stays null.
			JSONArray dom = json.getJSONArray(TAG_PROGRAMS);
			for (int i = 0; i < dom.length(); i++) {
				JSONObject pd = dom.getJSONObject(i);
				JSONArray gDomArr = pd.getJSONArray(TAG_GAMES);
				List<SimpleGame> games = new ArrayList<SimpleGame>();
				for (int j = 0; j < gDomArr.length(); j++) {
					games.add(getSimpleGame(gDomArr.getJSONObject(j)));
				}
				// Each day needs "date", "ymd" and a boolean "current"; for example
				// {"date":…,"ymd":…,"current":true,"games":[]} gives a day with an empty game
				// list.
				list.add(new SimpleProgram(pd.getString(TAG_DATE), pd.getString(TAG_YMD), pd.getBoolean(TAG_CURRENT), games));
			}
			JSONArray recommDoms = json.getJSONArray(TAG_RECOMMENDS);
			for (int i = 0; i < recommDoms.length(); i++) {
				JSONObject rd = recommDoms.getJSONObject(i);
				JSONObject teJo = rd.getJSONObject(TAG_TOUCHEVENT);
				recommendColumns.add(new RecommendColumn(rd.getString(TAG_THUMB), rd.getString(TAG_TITLE),
						rd.getString(TAG_DESC), new ZbbTouchEvent(teJo.getString(TAG_TYPE), teJo.getString(TAG_DATAURL))));
			}
			programs = list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every top-level game key used here is required and throws JSONException when missing; only
	 * homeInfo and guestInfo are optional.
	 */
	private SimpleGame getSimpleGame(JSONObject gd) throws JSONException {
		JSONArray mTvsArr = gd.getJSONArray(TAG_MOBILE_TVS);
		List<String> mobileTvs = new ArrayList<String>();
		for (int k = 0; k < mTvsArr.length(); k++) {
			mobileTvs.add(mTvsArr.getString(k));
		}
		// Defaults used when homeInfo is absent; if the object is present, all four of its keys
		// are required.
		String homeName = "", homeLogo = "", homeScore = "", homeSid = "";
		JSONObject homeInfo = gd.optJSONObject(TAG_HOMEINFO);
		if (homeInfo != null) {
			homeName = homeInfo.getString(TAG_NAME);
			homeLogo = homeInfo.getString(TAG_LOGO);
			homeScore = homeInfo.getString(TAG_SCORE);
			homeSid = homeInfo.getString(TAG_SID);
		}
		String awayName = "", awayLogo = "", awayScore = "", awaySid = "";
		JSONObject awayInfo = gd.optJSONObject(TAG_AWAYINFO);
		if (awayInfo != null) {
			awayName = awayInfo.getString(TAG_NAME);
			awayLogo = awayInfo.getString(TAG_LOGO);
			awayScore = awayInfo.getString(TAG_SCORE);
			awaySid = awayInfo.getString(TAG_SID);
		}
		SimpleGame game = new SimpleGame(gd.getInt(TAG_ID), gd.getString(TAG_SID), gd.getString(TAG_TIME), gd.getString(TAG_NAME),
				gd.getInt(TAG_STATUS), gd.getString(TAG_TIME_NAME), gd.getInt(TAG_DIG), gd.getString(TAG_INFO),
				gd.getString(TAG_SOURCE), homeName, homeLogo, homeScore, awayName, awayLogo, awayScore,
				gd.getBoolean(TAG_IS_IMPORTANT), gd.getString(TAG_FONTCOLOR), mobileTvs, gd.getString(TAG_LEAGUE_DESC));
		// Teams get id 0 and a null league because the game JSON carries only sid, name and logo
		// for each side.
		game.setHomeTeam(new Team(0, homeSid, homeName, null, homeLogo));
		game.setGuestTeam(new Team(0, awaySid, awayName, null, awayLogo));
		return game;
	}

	/**
	 * Empty before any parse, null after a failed one.
	 */
	public List<SimpleProgram> getPrograms() {
		return programs;
	}

	public List<RecommendColumn> getRecommendColumns() {
		return recommendColumns;
	}
}
