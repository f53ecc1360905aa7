/*
 * Robolectric tests that call GameDbHandler directly on the application database. They cover
 * search history ordered by how often each path was added, a navigation list cached per sport
 * path, game subscriptions with their alarm flags, and a stored watch position.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.models.SimpleGame;

@RunWith(RobolectricTestRunner.class)
public class GameDbHandlerTest {
	private final GameDbHandler db = new GameDbHandler(RuntimeEnvironment.getApplication());

	static HashMap<String, String> nav(String type, String name) {
		HashMap<String, String> m = new HashMap<>();
		m.put("navType", type);
		m.put("navName", name);
		return m;
	}

	static SimpleGame game(int id) {
		// Only the id and the sid, g plus the id, are set; the rest are blanks, zeros, false and
		// an empty list.
		return new SimpleGame(id, "g" + id, "", "", 0, "", 0, "", "", "", "", "", "", "", "", false, "", new ArrayList<String>(), "");
	}

	@Test
	public void searchHistoryByCount() {
		// csl is added three times, epl twice and nba once, so the count order is csl, epl, nba.
		for (String p : new String[] { "nba", "csl", "csl", "epl", "csl", "epl" }) db.addAndUpdateSearchHistory(p.toUpperCase(), p, p);
		List<String> paths = new ArrayList<>();
		for (GameCategory c : db.getSearchHistoryListSortByCount()) paths.add(c.getPath());
		assertEquals(Arrays.asList("csl", "epl", "nba"), paths);
	}

	@Test
	public void navCachePerPath() {
		db.addSportNavList(Arrays.asList(nav("matches", "比赛"), nav("videos", "视频")), "nba");
		db.addSportNavList(Arrays.asList(nav("news", "新闻")), "csl");
		// A later list for the same path replaces the earlier one instead of adding to it.
		db.addSportNavList(Arrays.asList(nav("webview", "积分榜")), "nba");
		assertEquals(1, db.getNavListByPath("nba").size());
		assertEquals("积分榜", db.getNavListByPath("nba").get(0).get("navName"));
		assertEquals("news", db.getNavListByPath("csl").get(0).get("navType"));
		assertTrue(db.getNavListByPath("epl").isEmpty());
	}

	@Test
	public void subscriptionAddAndDelete() {
		List<SimpleGame> games = Arrays.asList(game(13312), game(13313), game(13314));
		db.addSubScInfo(13312);
		db.addSubScInfo(13313);
		// Only the subscribed ids among the given games come back, and the lookup also sets each
		// game's alarm flag.
		assertEquals(Arrays.asList(13312, 13313), db.getAllSubScriByGames(games));
		db.deleteSubScInfo(13313);
		assertEquals(Arrays.asList(13312), db.getAllSubScriByGames(games));
		assertTrue(games.get(0).getIsAlarm());
		assertFalse(games.get(1).getIsAlarm());
	}

	@Test
	public void watchPositionReadAndClear() {
		db.addAndUpdateHistoryInfo("v501", 30000, 1690000, "第一节", "", "");
		db.addAndUpdateHistoryInfo("v501", 65000, 1690000, "第一节", "", "");
		// The later position, 65000, wins; reading clears it, so the next read gives 0.
		assertEquals(65000, db.getAndClearHistoryInfo("v501"));
		assertEquals(0, db.getAndClearHistoryInfo("v501"));
	}
}
