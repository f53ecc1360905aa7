package org.tortefen.sports.dbHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.tortefen.sports.R;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.models.GameNewNav;
import org.tortefen.sports.models.GameSport;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.utils.Utils;

/**
 * The app's local cache: sports, sport categories, search history, navs per sport path, program
 * subscriptions, watch history, downloads, favourite teams and side-menu entries.
 */
public class GameDbHandler extends SQLiteOpenHelper {
	private static final String TAG = "GameDbHandler";
	private static final String DB_NAME = "sports.db";
	private static final int DB_VERSION = 1;

	private static final String T_SPORT = "sport";
	private static final String T_CATEGORY = "sport_category";
	private static final String T_SEARCH = "search_history";
	private static final String T_NAV = "sport_nav";
	private static final String T_SUBSCRIBE = "subscription";
	private static final String T_HISTORY = "watch_history";
	private static final String T_DOWNLOAD = "download_info";
	private static final String T_FAV_TEAM = "fav_team";
	private static final String T_SIDE_MENU = "side_menu";
	private static final String[] TABLES = { T_SPORT, T_CATEGORY, T_SEARCH, T_NAV, T_SUBSCRIBE,
			T_HISTORY, T_DOWNLOAD, T_FAV_TEAM, T_SIDE_MENU };
	private static final String[] COLUMNS = {
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT",
			// parent_id 0 marks a top-level category; its children point at its _id
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, name TEXT, path TEXT",
			"path TEXT PRIMARY KEY, name TEXT, img_id TEXT, count INTEGER, time INTEGER",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, nav_type TEXT, nav_name TEXT, nav_url TEXT, nav_index TEXT",
			"program_id INTEGER PRIMARY KEY",
			"sid TEXT PRIMARY KEY, name TEXT, thumb TEXT, url TEXT, position INTEGER, duration INTEGER, time INTEGER",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER, sid TEXT, name TEXT",
			"team_sid TEXT PRIMARY KEY, name TEXT",
			// menu_group 0 is the first side-menu group, 1 the second; res_id > 0 is an R.string id
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, menu_group INTEGER, res_id INTEGER, name TEXT, web_url TEXT, icon TEXT" };
	/** The first side-menu group while none is stored. */
	private static final int[] DEFAULT_FIRST_MENU = { R.string.menu_game, R.string.menu_tv,
			R.string.menu_download, R.string.menu_favor, R.string.menu_msg, R.string.menu_settings,
			R.string.menu_fb, R.string.menu_ad, R.string.menu_quit };

	public GameDbHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < TABLES.length; i++)
			db.execSQL("CREATE TABLE " + TABLES[i] + " (" + COLUMNS[i] + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.printLog(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
		for (String table : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	public ArrayList<GameSport> getAllGameSports() {
		ArrayList<GameSport> list = new ArrayList<GameSport>();
		Cursor c = getReadableDatabase().query(T_SPORT, new String[] { "name", "path" }, null, null,
				null, null, "_id");
		while (c.moveToNext())
			list.add(new GameSport(c.getString(0), c.getString(1)));
		c.close();
		return list;
	}

	public ArrayList<Integer> getAllGameSportIds() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor c = getReadableDatabase().query(T_SPORT, new String[] { "_id" }, null, null, null,
				null, "_id");
		while (c.moveToNext())
			list.add(c.getInt(0));
		c.close();
		return list;
	}

	/** Cached categories in stored order, each with its children ("name", "path"); empty when none. */
	public List<GameNewNav> getSportCategoryList() {
		SQLiteDatabase db = getReadableDatabase();
		List<GameNewNav> list = new ArrayList<GameNewNav>();
		Cursor c = db.query(T_CATEGORY, new String[] { "_id", "name", "path" }, "parent_id = ?",
				new String[] { "0" }, null, null, "_id");
		while (c.moveToNext()) {
			List<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
			Cursor cc = db.query(T_CATEGORY, new String[] { "name", "path" }, "parent_id = ?",
					new String[] { c.getString(0) }, null, null, "_id");
			while (cc.moveToNext())
				children.add(map("name", cc.getString(0), "path", cc.getString(1)));
			cc.close();
			list.add(new GameNewNav(c.getString(1), c.getString(2), children));
		}
		c.close();
		return list;
	}

	/** Replaces the cached categories with the given ones. */
	public void addAllSportCategory(List<GameNewNav> navs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(T_CATEGORY, null, null);
			for (GameNewNav nav : navs) {
				long parentId = db.insert(T_CATEGORY, null,
						values("parent_id", 0, "name", nav.getCategory(), "path", nav.getPath()));
				for (HashMap<String, String> child : nav.getChildren())
					db.insert(T_CATEGORY, null, values("parent_id", parentId, "name", child.get("name"),
							"path", child.get("path")));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** One row per path: a new path starts at count 1, an existing one counts up. */
	public void addAndUpdateSearchHistory(String name, String path, String imgId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(T_SEARCH, new String[] { "count" }, "path = ?", new String[] { path },
				null, null, null);
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		upsert(db, T_SEARCH, values("path", path, "name", name, "img_id", imgId, "count", count + 1,
				"time", System.currentTimeMillis()), "path", path);
	}

	/** Highest count first; equal counts, latest use first. */
	public List<GameCategory> getSearchHistoryListSortByCount() {
		List<GameCategory> list = new ArrayList<GameCategory>();
		Cursor c = getReadableDatabase().query(T_SEARCH, new String[] { "name", "path", "img_id" },
				null, null, null, null, "count DESC, time DESC");
		while (c.moveToNext())
			list.add(new GameCategory(c.getString(0), c.getString(1), "", c.getString(2),
					new ArrayList<GameCategory>()));
		c.close();
		return list;
	}

	/** The navs stored for this path, in stored order, keyed as SportNavJsonParser keys them. */
	public ArrayList<HashMap<String, String>> getNavListByPath(String path) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = getReadableDatabase().query(T_NAV,
				new String[] { "nav_type", "nav_name", "nav_url", "nav_index" }, "path = ?",
				new String[] { path }, null, null, "_id");
		while (c.moveToNext())
			list.add(map("navType", c.getString(0), "navName", c.getString(1), "navUrl",
					c.getString(2), "index", c.getString(3)));
		c.close();
		return list;
	}

	/** Replaces the navs stored for this path. */
	public void addSportNavList(List<HashMap<String, String>> navs, String path) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(T_NAV, "path = ?", new String[] { path });
			for (HashMap<String, String> nav : navs)
				db.insert(T_NAV, null, values("path", path, "nav_type", nav.get("navType"), "nav_name",
						nav.get("navName"), "nav_url", nav.get("navUrl"), "nav_index", nav.get("index")));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addSubScInfo(int programId) {
		getWritableDatabase().insertWithOnConflict(T_SUBSCRIBE, null, values("program_id", programId),
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteSubScInfo(int programId) {
		getWritableDatabase().delete(T_SUBSCRIBE, "program_id = ?",
				new String[] { String.valueOf(programId) });
	}

	/**
	 * Marks each SimpleGame in the list (other items are skipped) as subscribed or not, and returns
	 * the ids of the subscribed ones in list order, as a list the caller may change.
	 */
	public List<Integer> getAllSubScriByGames(List<?> games) {
		Set<Integer> subscribed = new HashSet<Integer>();
		Cursor c = getReadableDatabase().query(T_SUBSCRIBE, new String[] { "program_id" }, null,
				null, null, null, null);
		while (c.moveToNext())
			subscribed.add(c.getInt(0));
		c.close();
		List<Integer> ids = new ArrayList<Integer>();
		for (Object item : games) {
			if (item instanceof SimpleGame) {
				SimpleGame game = (SimpleGame) item;
				boolean alarm = subscribed.contains(game.getId());
				game.setIsAlarm(alarm);
				if (alarm)
					ids.add(game.getId());
			}
		}
		return ids;
	}

	/** Saves where the video stopped (and its details) for this sid. */
	public void addAndUpdateHistoryInfo(String sid, int position, int duration, String name,
			String thumb, String url) {
		upsert(getWritableDatabase(), T_HISTORY, values("sid", sid, "position", position, "duration",
				duration, "name", name, "thumb", thumb, "url", url, "time", System.currentTimeMillis()),
				"sid", sid);
	}

	/** A video watched to the end stays in the history as finished (position -1), with nothing to resume. */
	public void addAndUpdateCompleteHistoryInfo(String sid, String name, String thumb, String url) {
		upsert(getWritableDatabase(), T_HISTORY, values("sid", sid, "position", -1, "name", name,
				"thumb", thumb, "url", url, "time", System.currentTimeMillis()), "sid", sid);
	}

	/** The saved position for this sid (0 when none or finished); the saved position is then reset to 0. */
	public int getAndClearHistoryInfo(String sid) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(T_HISTORY, new String[] { "position" }, "sid = ?", new String[] { sid },
				null, null, null);
		int position = c.moveToFirst() ? Math.max(c.getInt(0), 0) : 0;
		c.close();
		db.update(T_HISTORY, values("position", 0), "sid = ?", new String[] { sid });
		return position;
	}

	public void clearDownloadInfoTable() {
		getWritableDatabase().delete(T_DOWNLOAD, null, null);
	}

	public boolean isFavTeamExist(String teamSid) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), T_FAV_TEAM, "team_sid = ?",
				new String[] { teamSid }) > 0;
	}

	/** Stored first-group entries, or the default menu when none is stored. */
	public List<HashMap<String, String>> getFirstSideMenuNavList() {
		List<HashMap<String, String>> list = getSideMenuNavList(0);
		if (list.isEmpty()) {
			for (int resId : DEFAULT_FIRST_MENU)
				list.add(map("res_id", String.valueOf(resId)));
		}
		return list;
	}

	public List<HashMap<String, String>> getSecondSideMenuNavList() {
		return getSideMenuNavList(1);
	}

	public boolean isSideMenuEmpty() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), T_SIDE_MENU) == 0;
	}

	public void clearSideMenuNav() {
		getWritableDatabase().delete(T_SIDE_MENU, null, null);
	}

	/** Rows as SportMenuFragment reads them: "res_id" alone, or "res_name", "res_web_url", "res_icon". */
	private List<HashMap<String, String>> getSideMenuNavList(int group) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = getReadableDatabase().query(T_SIDE_MENU,
				new String[] { "res_id", "name", "web_url", "icon" }, "menu_group = ?",
				new String[] { String.valueOf(group) }, null, null, "_id");
		while (c.moveToNext()) {
			if (c.getInt(0) > 0)
				list.add(map("res_id", c.getString(0)));
			else
				list.add(map("res_name", c.getString(1), "res_web_url", c.getString(2), "res_icon",
						c.getString(3)));
		}
		c.close();
		return list;
	}

	/** Updates the row whose key column equals keyValue, or inserts one when there is none. */
	private static void upsert(SQLiteDatabase db, String table, ContentValues cv, String key,
			String keyValue) {
		if (db.update(table, cv, key + " = ?", new String[] { keyValue }) == 0)
			db.insert(table, null, cv);
	}

	/** Column/value pairs; numbers are stored as integers, anything else as text. */
	private static ContentValues values(Object... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Number)
				cv.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
			else
				cv.put((String) pairs[i], (String) pairs[i + 1]);
		}
		return cv;
	}

	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}
}
