/*
 * Turns one basketball game JSON document into table-ready string rows held in a single
 * BasketballStatistic. parse fetches the JSON through JSONParser, then fills the period score
 * table with parseMatchData and the per-player box score with parsePlayerData, in that order. Both
 * steps only append to the lists inside bbStatic, so reusing one instance for a second game adds
 * rows after the first game's rows. Callers read the result through getBbStatic after parse
 * returns.
 */
package org.tortefen.sports.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.models.BasketballStatistic;

public class MatchDataJsonParser {

	private static final String TAG = "MatchDataJsonParser";
	
	/**
	 * Keys of the game object: game_total is the number of periods the code reads, game_hpt and
	 * game_vpt the home and visitor totals, and the hp and vp keys the eight per-period scores.
	 */
	private static final String TAG_GAME = "game";
	private static final String TAG_GAME_TOTAL = "game_total";
	private static final String TAG_GAME_HPT = "game_hpt";
	private static final String TAG_GAME_HPT1 = "game_hp1";
	private static final String TAG_GAME_HPT2 = "game_hp2";
	private static final String TAG_GAME_HPT3 = "game_hp3";
	private static final String TAG_GAME_HPT4 = "game_hp4";
	private static final String TAG_GAME_HPT5 = "game_hp5";
	private static final String TAG_GAME_HPT6 = "game_hp6";
	private static final String TAG_GAME_HPT7 = "game_hp7";
	private static final String TAG_GAME_HPT8 = "game_hp8";	
	private static final String TAG_GAME_VPT = "game_vpt";
	private static final String TAG_GAME_VPT1 = "game_vp1";
	private static final String TAG_GAME_VPT2 = "game_vp2";
	private static final String TAG_GAME_VPT3 = "game_vp3";
	private static final String TAG_GAME_VPT4 = "game_vp4";
	private static final String TAG_GAME_VPT5 = "game_vp5";
	private static final String TAG_GAME_VPT6 = "game_vp6";
	private static final String TAG_GAME_VPT7 = "game_vp7";
	private static final String TAG_GAME_VPT8 = "game_vp8";
	private static final String TAG_HTEAM = "hteam";
	private static final String TAG_VTEAM = "vteam";
	private static final String TAG_TEAM_NAME = "team_name";
	private static final String TAG_STAT = "stat";
	private static final String TAG_STARTING = "starting";
	private static final String TAG_ALTERNATE = "alternate";	
	/**
	 * Keys inside each player entry of the stat object; each made and attempted pair is joined
	 * into one cell.
	 */
	private static final String TAG_PLAYER_SNAME = "player_sname";
	private static final String TAG_PS_PLAYER = "player";
	private static final String TAG_PS_MIN = "pscore_min";
	private static final String TAG_PS_PTS = "pscore_pts";
	private static final String TAG_PS_REB = "pscore_reb";
	private static final String TAG_PS_AST = "pscore_ast";
	private static final String TAG_PS_STL = "pscore_stl";
	private static final String TAG_PS_BLK = "pscore_blk";
	private static final String TAG_PS_FGM = "pscore_fgm";
	private static final String TAG_PS_FGMA = "pscore_fgma";
	private static final String TAG_PS_3PM = "pscore_3pm";
	private static final String TAG_PS_3PMA = "pscore_3pma";	
	private static final String TAG_PS_FTM = "pscore_ftm";
	private static final String TAG_PS_FTMA = "pscore_ftma";
	private static final String TAG_PS_TO = "pscore_to";
	private static final String TAG_PS_PF = "pscore_pf";
	
	/**
	 * Header for the period table: team name, four quarters, four overtimes, full game.
	 * parseMatchData takes the first gameTotal + 1 entries and then the last one.
	 */
	protected static String[] MATCH_COL_NAME = 
			new String[]{"队名", "第1节", "第2节", "第3节", "第4节", "加时1", "加时2", "加时3", "加时4", "全场"};
	public static String PLAYER_COL = "球员";
	/**
	 * Column headers for player rows, in the same order as the eleven cells parsePlayerData builds
	 * per player; player names are kept in a separate list, not in these rows.
	 */
	public static String[] DATA_COL_NAME =
			new String[]{"时间", "得分", "篮板", "助攻", "抢断", "盖帽", "投篮", "三分", "罚球", "失误", "犯规"};
	
	
	/**
	 * Result holder that starts empty; every parse step appends to its lists, and setBbStatic
	 * replaces it whole.
	 */
	private BasketballStatistic bbStatic = 
			new BasketballStatistic(new ArrayList<List<String>>(), new ArrayList<List<String>>(), 
					new ArrayList<String>(), new ArrayList<String>(), new ArrayList<List<String>>(), "", "");

	public MatchDataJsonParser() {
		
	}
	
	/**
	 * Does nothing when no JSON object comes back. A JSONException from either step is only
	 * printed, so a failure in parseMatchData skips player parsing, and rows already appended stay
	 * in bbStatic.
	 */
	public void parse(String url, Context context) {
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(url, context);
		if(json != null) {
			try {
				parseMatchData(json);
				parsePlayerData(json);		
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public void parseMatchData (JSONObject json) throws JSONException {
		JSONObject game = json.getJSONObject(TAG_GAME);
		int gameTotal = game.getInt(TAG_GAME_TOTAL);
		String gameHpt = game.getString(TAG_GAME_HPT);
		// All eight hp keys and all eight vp keys must be present even when fewer periods were
		// played, because getString throws JSONException for a missing key before anything is
		// stored.
		String[] gameHptArr = new String[]{game.getString(TAG_GAME_HPT1), game.getString(TAG_GAME_HPT2), 
				game.getString(TAG_GAME_HPT3), game.getString(TAG_GAME_HPT4), game.getString(TAG_GAME_HPT5),
				game.getString(TAG_GAME_HPT6), game.getString(TAG_GAME_HPT7), game.getString(TAG_GAME_HPT8)}; 
		String gameVpt = game.getString(TAG_GAME_VPT);
		String[] gameVptArr = new String[]{game.getString(TAG_GAME_VPT1), game.getString(TAG_GAME_VPT2), 
				game.getString(TAG_GAME_VPT3), game.getString(TAG_GAME_VPT4), game.getString(TAG_GAME_VPT5),
				game.getString(TAG_GAME_VPT6), game.getString(TAG_GAME_VPT7), game.getString(TAG_GAME_VPT8)}; 
		
		// Team names are stored first because the score rows below begin with them.
		JSONObject hteam = game.getJSONObject(TAG_HTEAM);
		bbStatic.setHteamName(hteam.getString(TAG_TEAM_NAME));
		JSONObject vteam = game.getJSONObject(TAG_VTEAM);
		bbStatic.setVteamName(vteam.getString(TAG_TEAM_NAME));
		
		// Builds the header row. With gameTotal 4 the loop copies indices 0 to 4 (team name and
		// four quarters) and the line after adds full game, giving six columns; with 5 the first
		// overtime is added too.
		List<String> colName = new ArrayList<String>();		
		for(int i = 0; i < gameTotal + 1; i++) {
			colName.add(MATCH_COL_NAME[i]);
		}
		colName.add(MATCH_COL_NAME[MATCH_COL_NAME.length - 1]);
		
		List<String> hteamScores = new ArrayList<String>();
		List<String> vteamScores = new ArrayList<String>();
		hteamScores.add(bbStatic.getHteamName());
		vteamScores.add(bbStatic.getVteamName());
		// gameTotal must not exceed 8: a larger value runs past the eight period scores and throws
		// ArrayIndexOutOfBoundsException, which parse does not catch.
		for(int i = 0; i < gameTotal; i++) {
			hteamScores.add(gameHptArr[i]);
			vteamScores.add(gameVptArr[i]);
		}
		hteamScores.add(gameHpt);
		vteamScores.add(gameVpt);
		
		// Appends three rows (header, home, visitor), each gameTotal + 2 long, so they line up
		// column by column.
		getBbStatic().getMatchData().add(colName);
		getBbStatic().getMatchData().add(hteamScores);
		getBbStatic().getMatchData().add(vteamScores);		
	}
	
	public void parsePlayerData (JSONObject json) throws JSONException {
		// Player stats sit under a separate stat object, not under game.
		JSONObject stat = json.getJSONObject(TAG_STAT);
		
		JSONObject hteam = stat.getJSONObject(TAG_HTEAM);
		// Home starters, then home alternates, are appended, so the home lists hold starters
		// first. For each player an eleven-cell row goes into the data list and the short name
		// into the name list, keeping index i of both on the same player.
		JSONArray hteamStartings = hteam.getJSONArray(TAG_STARTING);
		for(int i = 0; i < hteamStartings.length(); i++) {
			JSONObject playerData = hteamStartings.getJSONObject(i);
			List<String> hteamStartingsList = new ArrayList<String>();
			hteamStartingsList.add(playerData.getString(TAG_PS_MIN));
			hteamStartingsList.add(playerData.getString(TAG_PS_PTS));
			hteamStartingsList.add(playerData.getString(TAG_PS_REB));
			hteamStartingsList.add(playerData.getString(TAG_PS_AST));
			hteamStartingsList.add(playerData.getString(TAG_PS_STL));
			hteamStartingsList.add(playerData.getString(TAG_PS_BLK));
			// Made and attempted are joined with a dash, e.g. 5 and 12 become "5-12".
			hteamStartingsList.add(playerData.getString(TAG_PS_FGM) + "-" + playerData.getString(TAG_PS_FGMA));
			hteamStartingsList.add(playerData.getString(TAG_PS_3PM) + "-" + playerData.getString(TAG_PS_3PMA));
			hteamStartingsList.add(playerData.getString(TAG_PS_FTM) + "-" + playerData.getString(TAG_PS_FTMA));
			hteamStartingsList.add(playerData.getString(TAG_PS_TO));
			hteamStartingsList.add(playerData.getString(TAG_PS_PF));
			getBbStatic().getHteamPlayerData().add(hteamStartingsList);
			
			// The name is read after the row is added, so a player entry without a player object
			// throws with its row already stored and no matching name.
			JSONObject player = playerData.getJSONObject(TAG_PS_PLAYER);
			getBbStatic().getHteamPlayer().add(player.getString(TAG_PLAYER_SNAME));
		}
		JSONArray hteamAlternates = hteam.getJSONArray(TAG_ALTERNATE);
		for(int i = 0; i < hteamAlternates.length(); i++) {
			JSONObject playerData = hteamAlternates.getJSONObject(i);
			List<String> hteamAlternateList = new ArrayList<String>();
			hteamAlternateList.add(playerData.getString(TAG_PS_MIN));
			hteamAlternateList.add(playerData.getString(TAG_PS_PTS));
			hteamAlternateList.add(playerData.getString(TAG_PS_REB));
			hteamAlternateList.add(playerData.getString(TAG_PS_AST));
			hteamAlternateList.add(playerData.getString(TAG_PS_STL));
			hteamAlternateList.add(playerData.getString(TAG_PS_BLK));
			hteamAlternateList.add(playerData.getString(TAG_PS_FGM) + "-" + playerData.getString(TAG_PS_FGMA));
			hteamAlternateList.add(playerData.getString(TAG_PS_3PM) + "-" + playerData.getString(TAG_PS_3PMA));
			hteamAlternateList.add(playerData.getString(TAG_PS_FTM) + "-" + playerData.getString(TAG_PS_FTMA));
			hteamAlternateList.add(playerData.getString(TAG_PS_TO));
			hteamAlternateList.add(playerData.getString(TAG_PS_PF));
			getBbStatic().getHteamPlayerData().add(hteamAlternateList);
			
			JSONObject player = playerData.getJSONObject(TAG_PS_PLAYER);
			getBbStatic().getHteamPlayer().add(player.getString(TAG_PLAYER_SNAME));
		}
		
		// Visitor players follow the same order and layout, into the visitor lists.
		JSONObject vteam = stat.getJSONObject(TAG_VTEAM);
		JSONArray vteamStartings = vteam.getJSONArray(TAG_STARTING);
		for(int i = 0; i < vteamStartings.length(); i++) {
			JSONObject playerData = vteamStartings.getJSONObject(i);
			List<String> vteamStartingsList = new ArrayList<String>();
			vteamStartingsList.add(playerData.getString(TAG_PS_MIN));
			vteamStartingsList.add(playerData.getString(TAG_PS_PTS));
			vteamStartingsList.add(playerData.getString(TAG_PS_REB));
			vteamStartingsList.add(playerData.getString(TAG_PS_AST));
			vteamStartingsList.add(playerData.getString(TAG_PS_STL));
			vteamStartingsList.add(playerData.getString(TAG_PS_BLK));
			vteamStartingsList.add(playerData.getString(TAG_PS_FGM) + "-" + playerData.getString(TAG_PS_FGMA));
			vteamStartingsList.add(playerData.getString(TAG_PS_3PM) + "-" + playerData.getString(TAG_PS_3PMA));
			vteamStartingsList.add(playerData.getString(TAG_PS_FTM) + "-" + playerData.getString(TAG_PS_FTMA));
			vteamStartingsList.add(playerData.getString(TAG_PS_TO));
			vteamStartingsList.add(playerData.getString(TAG_PS_PF));
			getBbStatic().getVteamPlayerData().add(vteamStartingsList);
			
			JSONObject player = playerData.getJSONObject(TAG_PS_PLAYER);
			getBbStatic().getVteamPlayer().add(player.getString(TAG_PLAYER_SNAME));
		}
		JSONArray vteamAlternates = vteam.getJSONArray(TAG_ALTERNATE);
		for(int i = 0; i < vteamAlternates.length(); i++) {
			JSONObject playerData = vteamAlternates.getJSONObject(i);
			List<String> vteamAlternateList = new ArrayList<String>();
			vteamAlternateList.add(playerData.getString(TAG_PS_MIN));
			vteamAlternateList.add(playerData.getString(TAG_PS_PTS));
			vteamAlternateList.add(playerData.getString(TAG_PS_REB));
			vteamAlternateList.add(playerData.getString(TAG_PS_AST));
			vteamAlternateList.add(playerData.getString(TAG_PS_STL));
			vteamAlternateList.add(playerData.getString(TAG_PS_BLK));
			vteamAlternateList.add(playerData.getString(TAG_PS_FGM) + "-" + playerData.getString(TAG_PS_FGMA));
			vteamAlternateList.add(playerData.getString(TAG_PS_3PM) + "-" + playerData.getString(TAG_PS_3PMA));
			vteamAlternateList.add(playerData.getString(TAG_PS_FTM) + "-" + playerData.getString(TAG_PS_FTMA));
			vteamAlternateList.add(playerData.getString(TAG_PS_TO));
			vteamAlternateList.add(playerData.getString(TAG_PS_PF));
			getBbStatic().getVteamPlayerData().add(vteamAlternateList);
			
			JSONObject player = playerData.getJSONObject(TAG_PS_PLAYER);
			getBbStatic().getVteamPlayer().add(player.getString(TAG_PLAYER_SNAME));
		}
		
	}
	
	
	/**
	 * Returns the live holder, not a copy; its lists fill as parse runs.
	 */
	public BasketballStatistic getBbStatic() {
		return bbStatic;
	}
	public void setBbStatic(BasketballStatistic bbStatic) {
		this.bbStatic = bbStatic;
	}
	
}
