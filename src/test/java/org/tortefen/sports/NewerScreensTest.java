/*
 * Tests the recommend-list and match-list fragments inside MainActivity against the local API
 * server. host() builds MainActivity, swaps the fragment in with switchContent and waits. The test
 * then fetches the expected data straight from the same endpoints with JSONParser or
 * ProgramJsonParser and compares it with what views and adapters hold. Some tests cut the network
 * with MainScreenTest.network("") or change the static MainRecommendFragment.LIMIT; the @After
 * method sets both back after every test.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.adapters.UnFinishedMatchAdapter;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.fragment.MainRecommendFragment;
import org.tortefen.sports.fragment.MatchFragment;
import org.tortefen.sports.fragment.SportMatchFragment;
import org.tortefen.sports.models.RecommendItem;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.parser.ProgramJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.stubs.server.ApiServer;

/** MainRecommendFragment and MatchFragment, hosted in MainActivity through switchContent. */
@RunWith(RobolectricTestRunner.class)
public class NewerScreensTest {

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	@After
	public void limit() throws Exception {
		// LIMIT is static, so a page size set by one test would carry into the next without this
		// reset to 20. network(null) also undoes a forced failure left by a test that stopped
		// early.
		MainRecommendFragment.LIMIT = 20;
		MainScreenTest.network(null);
	}

	static JSONObject get(String url) {
		// Uses the app's own JSONParser, so expected values come from the same server and parsing
		// path as the screens.
		return new JSONParser().getJSONFromUrl(url, RuntimeEnvironment.getApplication());
	}

	static MainActivity host(Fragment f) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchContent(f);
		AppStartTest.run(main, 2500);
		return main;
	}

	/** Titles of the served rows that are not ad placeholders. */
	static List<String> served(String query) throws Exception {
		// The query sits between RECOMMEND_LIST_URL and /category/all, for example
		// "/start/6/limit/6". Rows whose target source is "ad" are dropped because the list shows
		// no ad slots.
		JSONArray items = get(Config.RECOMMEND_LIST_URL + query + "/category/all").getJSONArray("items");
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			if (!items.getJSONObject(i).getJSONObject("target").getString("source").equals("ad")) r.add(items.getJSONObject(i).getString("title"));
		}
		return r;
	}

	static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		// Counting starts at adapter position 1. Position 0 is not compared as a served row, which
		// is also why the log test reports pos - 1.
		for (int i = 1; i < list.getAdapter().getCount(); i++) r.add(((RecommendItem) list.getAdapter().getItem(i)).getTitle());
		return r;
	}

	@Test
	public void recommendListShowsColumnsTopGamesAndRowsWithoutAdSlots() throws Exception {
		MainRecommendFragment f = new MainRecommendFragment();
		MainActivity main = host(f);
		// Limit 20 matches the LIMIT value the fragment uses after the reset.
		JSONObject answer = get(Config.RECOMMEND_LIST_URL + "/limit/20/category/all");
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The answer must contain an ad row; otherwise the ad-free comparison below would prove
		// nothing.
		assertTrue(answer.toString().contains("\"source\":\"ad\""));
		assertEquals(served("/limit/20"), rows(list));
		ViewPager pager = (ViewPager) main.findViewById(R.id.recommend_page);
		assertEquals(answer.getJSONArray("recommends").length(), pager.getAdapter().getCount());
		// Both top-game views are joined, so each of the first two programs' home names may appear
		// in either view.
		String top = AppStartTest.text(main.findViewById(R.id.top_game1)) + AppStartTest.text(main.findViewById(R.id.top_game2));
		for (int i = 0; i < 2; i++) {
			assertTrue(top, top.contains(answer.getJSONArray("programs").getJSONObject(i).getJSONObject("homeInfo").getString("name")));
		}
		// a recreated view shows the top columns again
		main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		AppStartTest.run(main, 1500);
		// The pager is looked up again because the old view was discarded on detach.
		pager = (ViewPager) main.findViewById(R.id.recommend_page);
		assertEquals(answer.getJSONArray("recommends").length(), pager.getAdapter().getCount());
	}

	@Test
	public void recommendPagesByNextUntilEmpty() throws Exception {
		// Set before host() so the very first load already asks for six rows.
		MainRecommendFragment.LIMIT = 6;
		MainRecommendFragment f = new MainRecommendFragment();
		MainActivity main = host(f);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<String> expected = served("/limit/6");
		assertEquals(expected, rows(list));
		// a next page that fails is asked for again on the next scroll
		MainScreenTest.network("");
		// Selecting the last row and then reporting an idle scroll state is what asks the fragment
		// for the next page.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppStartTest.run(main, 1000);
		// The network is restored before the loop. Its first turn expects page 6 to be appended
		// exactly once, so the failed attempt added nothing and was retried.
		MainScreenTest.network(null);
		List<String> page;
		int start = 0;
		do {
			// start goes 6, 12, 18 and so on. Each turn expects the next served page to be
			// appended, and the loop ends after an empty page, which must leave the rows
			// unchanged.
			start += 6;
			expected.addAll(page = served("/start/" + start + "/limit/6"));
			list.setSelection(list.getCount() - 1);
			ShadowLooper.idleMainLooper();
			f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			AppStartTest.run(main, 1000);
			assertEquals("start " + start, expected, rows(list));
		} while (!page.isEmpty());
		// start passes 12 only if the page at 12 was non-empty. So at least three full pages (0,
		// 6, 12) were shown; for example, an empty page at 18 ends the loop with start 18.
		assertTrue(start > 12);
	}

	static int logCount(String path) {
		// optInt yields 0 when the answer has no count.
		return get(Config.LOG_URL + path).optInt("count");
	}

	@Test
	public void recommendTapsOpenScreensAndSendLogs() throws Exception {
		MainActivity main = host(new MainRecommendFragment());
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The scan starts at 1, the first row position, and walks to the first row whose target is
		// news.
		int pos = 1;
		while (!((RecommendItem) list.getAdapter().getItem(pos)).getTarget().getSource().equals("news")) pos++;
		String sid = ((RecommendItem) list.getAdapter().getItem(pos)).getTarget().getSid();
		// No view is passed and pos doubles as the row id; only the position matters to the
		// listener here.
		list.performItemClick(null, pos, pos);
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(sid, news.getStringExtra("news_sid"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.recommend_page);
		// The first pager page opens game detail, and its game_sid is reused below in the log
		// path.
		pager.getChildAt(0).performClick();
		Intent column = shadowOf(main).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), column.getComponent().getClassName());
		main.findViewById(R.id.top_game1).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		// The wait lets the log requests go out before they are counted.
		AppStartTest.run(main, 500);
		// Each path holds a letter for where the tap came from, a sid and an index. The list index
		// is pos - 1 because rows start at position 1, and each of the three taps is expected to
		// log a count of 2.
		assertEquals(2, logCount("/i/all/n/" + sid + "/l/" + (pos - 1)));
		assertEquals(2, logCount("/i/all/p/" + column.getStringExtra("game_sid") + "/s/0"));
		assertEquals(2, logCount("/i/all/p/" + game.getStringExtra("game_sid") + "/g/0"));
	}

	static List<SimpleGame> games(String url) {
		ProgramJsonParser p = new ProgramJsonParser();
		p.parse(url, RuntimeEnvironment.getApplication());
		List<SimpleGame> r = new ArrayList<SimpleGame>();
		// Games of all programs are flattened in program order, which is the order the match list
		// shows them.
		for (SimpleProgram sp : p.getPrograms()) r.addAll(sp.getGames());
		return r;
	}

	static List<String> sids(List<SimpleGame> games) {
		List<String> r = new ArrayList<String>();
		for (SimpleGame g : games) r.add(g.getSid());
		return r;
	}

	static UnFinishedMatchAdapter matches(MainActivity main) {
		return (UnFinishedMatchAdapter) ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter();
	}

	@Test
	public void matchListUnderDateHeadersPagesByLastDate() throws Exception {
		MainActivity main = host(MatchFragment.newInstance("all", false));
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerview);
		List<SimpleGame> expected = games(Config.CATEGORY_URL + "all");
		assertEquals(sids(expected), sids(matches(main).getItems()));
		for (int i = 0; i < rv.getChildCount(); i++) {
			int pos = rv.getChildAdapterPosition(rv.getChildAt(i));
			// A row should have a top decoration, the date header, exactly when it is first or its
			// ymd differs from the row before. Dates A, A, B give headers at 0 and 2.
			boolean firstOfDay = pos == 0 || !expected.get(pos).getYmd().equals(expected.get(pos - 1).getYmd());
			assertEquals("row " + pos, firstOfDay, rv.getLayoutManager().getTopDecorationHeight(rv.getChildAt(i)) > 0);
		}
		// The next page is keyed by the last game's date: all/action/newer/date/<last ymd>.
		String last = expected.get(expected.size() - 1).getYmd();
		expected.addAll(games(Config.CATEGORY_URL + "all/action/newer/date/" + last));
		// Scrolling to the last item and then 10 more pixels triggers the load of the newer page.
		rv.scrollToPosition(matches(main).getItemCount() - 1);
		rv.scrollBy(0, 10);
		AppStartTest.run(main, 1500);
		// Only the first expected.size() items are compared, so anything the adapter holds beyond
		// them is not checked.
		assertEquals(sids(expected), sids(matches(main).getItems()).subList(0, expected.size()));
	}

	@Test
	public void importantListHoldsOnlyImportantGames() throws Exception {
		MainActivity main = host(MatchFragment.newInstance("all", true));
		List<SimpleGame> shown = matches(main).getItems();
		// The true flag makes the fragment show the important/1 list.
		assertEquals(sids(games(Config.CATEGORY_URL + "all/important/1")), sids(shown));
		for (SimpleGame g : shown) assertTrue(g.getSid(), g.getIsImportant());
	}

	/** Clicks the alarm button of the row at pos. */
	static void alarm(MainActivity main, int pos) throws Exception {
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerview);
		// The row is scrolled into view and the looper idled; findViewHolderForAdapterPosition
		// returns null for a row that is not laid out.
		rv.scrollToPosition(pos);
		ShadowLooper.idleMainLooper();
		rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.alarm_btn).performClick();
		AppStartTest.run(main, 1000);
	}

	/** The first game with teams that has not started. */
	static int coming(List<SimpleGame> games) {
		// Skips started games and rows with an empty home name. It runs past the list's end and
		// throws if no game qualifies.
		int pos = 0;
		while (games.get(pos).getStatus() != 0 || games.get(pos).getHomeName().equals("")) pos++;
		return pos;
	}

	@Test
	public void alarmSubscribesThenCancels() throws Exception {
		MainActivity main = host(MatchFragment.newInstance("all", false));
		UnFinishedMatchAdapter a = matches(main);
		int pos = coming(a.getItems());
		// The push tag for a game is "t_" followed by its id.
		String tag = "t_" + a.getItem(pos).getId();
		alarm(main, pos);
		assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.getItem(pos).getIsAlarm());
		// PushManager.sTags holds the tags set through PushManager during the test.
		assertTrue(PushManager.sTags.contains(tag));
		alarm(main, pos);
		assertEquals("取消提醒成功", ShadowToast.getTextOfLatestToast());
		assertFalse(a.getItem(pos).getIsAlarm());
		assertFalse(PushManager.sTags.contains(tag));
		// With the network cut, subscribing fails; the spinner must be hidden and the button shown
		// again so the user can retry.
		MainScreenTest.network("");
		alarm(main, pos);
		MainScreenTest.network(null);
		assertEquals("设置提醒失败", ShadowToast.getTextOfLatestToast());
		View row = ((RecyclerView) main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(pos).itemView;
		assertEquals(View.GONE, row.findViewById(R.id.alarm_loading).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.alarm_btn).getVisibility());
	}

	@Test
	public void favouriteTeamGameRefusesCancel() throws Exception {
		List<SimpleGame> all = games(Config.CATEGORY_URL + "all");
		SimpleGame game = all.get(coming(all));
		GameDbHandler db = new GameDbHandler(RuntimeEnvironment.getApplication());
		// Both the subscription and a favourite-team row for the guest team are written before the
		// screen is built, so it reads them on load.
		db.addSubScInfo(game.getId());
		ContentValues fav = new ContentValues();
		fav.put("team_sid", game.getGuestTeam().getSid());
		db.getWritableDatabase().insert("fav_team", null, fav);
		MainActivity main = host(MatchFragment.newInstance("all", false));
		// The same game is found again in the adapter's list. Tapping cancel on it is refused with
		// a message naming the away team.
		alarm(main, coming(matches(main).getItems()));
		assertEquals("取消" + game.getAwayName() + "的比赛订阅请到'我的主场'取消球队关注", ShadowToast.getTextOfLatestToast());
		// The subscription is still stored after the refused cancel.
		assertEquals(1, db.getAllSubScriByGames(all).size());
	}

	@Test
	public void sportMatchScreenKeepsItsSportThroughARestore() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The sport is passed through the constructor, but recreate() has the fragment manager
		// rebuild the fragment. The value therefore has to survive in its arguments.
		c.get().switchContent(new SportMatchFragment(2));
		AppStartTest.run(c.get(), 500);
		c.recreate();
		Fragment back = c.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertEquals(2, back.getArguments().getInt("sport"));
	}

	@Test
	public void matchListEmptyAndErrorTexts() throws Exception {
		// Category "none" gives the empty text; "all/action/older" gives the load-failed text and
		// shows the click-to-refresh view.
		MainActivity main = host(MatchFragment.newInstance("none", false));
		assertEquals("暂时没有比赛", AppStartTest.text(main.findViewById(R.id.empty_txt)).trim());
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_txt).getVisibility());
		main = host(MatchFragment.newInstance("all/action/older", false));
		assertEquals("加载失败，请稍后再试", AppStartTest.text(main.findViewById(R.id.empty_txt)).trim());
		assertEquals(View.VISIBLE, main.findViewById(R.id.click_refresh).getVisibility());
	}
}
