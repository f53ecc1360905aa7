/*
 * Tests the main screen's tabs, namely matches, scores, web, videos, recordings, photos and news,
 * under Robolectric against the local API server. Helpers find the list of the tab shown, scroll
 * it to a row by its text, tap rows, and play pull gestures as raw touch events, with the main
 * looper advanced in short steps between them. Failures are simulated with MainScreenTest.network,
 * and each test restores the direct route afterwards. Alarm checks compare three things: the
 * checkbox state, the tags kept by the PushManager stub, and the rows in the local subscription
 * table.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.fragment.MainContentHotFragment;
import org.tortefen.sports.fragment.VsMatchFragment;
import org.tortefen.stubs.server.ApiServer;

/** Matches, scores, web, videos/recordings/photos/news tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchListsTest {
	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	@After
	public void online() throws Exception {
		MainScreenTest.network(null);
	}

	/** The list of the tab shown. */
	static ListView list(MainActivity main) {
		// The page whose left edge equals the pager's scroll offset is the current one; null when
		// no page lines up, e.g. mid-scroll.
		settle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) return ((PullToRefreshListView) page.findViewById(R.id.pullListView)).getRefreshableView();
		}
		return null;
	}

	static void settle() {
		// Runs main-thread work due within 100 ms of fake clock, enough for layout after a
		// selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to the row showing this text; returns that row. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Only laid-out rows exist as children, so each index is selected and laid out in
			// turn. The first child holding the text is returned, or null after the last index.
			list.setSelection(i);
			settle();
			for (int c = 0; c < list.getChildCount(); c++) {
				ArrayList<View> found = new ArrayList<>();
				list.getChildAt(c).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
				if (!found.isEmpty()) return list.getChildAt(c);
			}
		}
		return null;
	}

	static void tap(ListView list, String text) {
		View row = row(list, text);
		// getPositionForView gives the adapter position, pull header included, which
		// performItemClick expects.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The pull gesture, started below the list's top rows: down at its top, or up at its end. */
	static void pull(ListView list, boolean down) {
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		// Starting below the top rows, one row in for a pull down or two from the end for a pull
		// up, means the gesture must first scroll the list to its edge.
		list.setSelection(down ? 1 : list.getCount() - 2);
		settle();
		long t = SystemClock.uptimeMillis();
		// A 400 px drag starting 20 px above the bottom, moved in 40 steps 10 ms apart, then
		// released at 500 ms.
		float y0 = ptr.getHeight() - 20, y1 = y0 + (down ? 400 : -400);
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 40; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 40, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	static String likes(MainActivity main, String game) {
		return ((TextView) row(list(main), game).findViewById(R.id.vote_num)).getText().toString();
	}

	static String name(Intent intent) {
		// The short class name is ".Name" for classes in the app's package; substring(1) drops the
		// dot, e.g. ".GameDetailActivity" becomes "GameDetailActivity".
		return intent.getComponent().getShortClassName().substring(1);
	}

	/** A short tap on the recommend pager's page i; returns what it started. */
	static Intent tapRecommend(MainActivity main, int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.recommend_page);
		pager.setCurrentItem(i, false);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// A 5 px move within 80 ms stays a tap, not a swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 105, 50, 0));
		return shadowOf(main).getNextStartedActivity();
	}

	/** The alarm box of the game with this id, scrolled into view. */
	static CheckBox alarm(ListView list, String id) {
		ArrayList<View> found = new ArrayList<>();
		for (int i = 0; i < list.getCount() && found.isEmpty(); i++) {
			list.setSelection(i);
			settle();
			// Game ids are matched against content descriptions, not shown text.
			list.findViewsWithText(found, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		}
		// Throws when no box carries this id.
		return (CheckBox) found.get(0);
	}

	static long subscriptions(int id) {
		// Counts the subscription table's rows for the program; 0 or 1 in these tests.
		return DatabaseUtils.queryNumEntries(new GameDbHandler(RuntimeEnvironment.getApplication()).getReadableDatabase(), "subscription", "program_id = " + id);
	}

	static MainActivity startOn(String path, String name, int tab) throws Exception {
		AppStartTest.prefs().edit().putString("favor_sport_path", path).putString("favor_sport_name", name).commit();
		MainActivity main = MainScreenTest.start(3000);
		((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(tab, false);
		AppStartTest.run(main, 1000);
		return main;
	}

	/** Rows of the shown list between its pull header and footer. */
	static int items(MainActivity main) {
		ListView list = list(main);
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void matchesByDatePullsRecommendsAndGameTapSendsLike() throws Exception {
		MainActivity main = MainScreenTest.start(3000);
		ListView list = list(main);
		String screen = AppStartTest.text(list);
		// The first row group is a dated header ending in a weekday, followed by the finished
		// game's status, teams, league and channels.
		assertTrue(screen, screen.matches("(?s).*\\d{4}-\\d\\d-\\d\\d 星期.\n已结束\n凯尔特人 vs 热火\nNBA\n腾讯-CCTV5\n.*"));
		int rows = list.getCount();
		// Pulling up at the end loads more rows, among them a match not shown before.
		pull(list, false);
		AppStartTest.run(main, 1500);
		assertNotNull(row(list, "切尔西 vs 阿森纳"));
		pull(list, true);
		AppStartTest.run(main, 1500);
		// Pulling down at the top reloads and gives back the first load's row count.
		assertEquals(rows, list.getCount());

		// Each recommend page index starts its own screen, carrying the item's sid in the named
		// extra.
		String[][] targets = { { "GameDetailActivity", "game_sid", "g13303" }, { "VideoDetailActivity", "video_sid", "v504" },
				{ "NewsDetailActivity", "news_sid", "n101" }, { "GalleryActivity", "album_sid", "a202" }, { "RecordingDetailActivity", "game_sid", "g13369" } };
		for (int i = 0; i < targets.length; i++) {
			Intent next = tapRecommend(main, i);
			assertEquals(targets[i][0], name(next));
			assertEquals(targets[i][2], next.getStringExtra(targets[i][1]));
		}

		int before = Integer.parseInt(likes(main, "凯尔特人 vs 热火"));
		tap(list, "凯尔特人 vs 热火");
		IntentForResult detail = MainScreenTest.started(main);
		// Request code 2. Once the detail screen returns OK, the list reloads and shows one more
		// like.
		assertEquals(2, detail.requestCode);
		assertEquals("g13369", detail.intent.getStringExtra("game_sid"));
		assertEquals("凯尔特人 vs 热火", detail.intent.getStringExtra("game_name"));
		AppStartTest.run(main, 500);
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, null);
		AppStartTest.run(main, 1500);
		assertEquals("" + (before + 1), likes(main, "凯尔特人 vs 热火"));
	}

	@Test
	public void alarmBoxSubscribesAndCancelsAndSaysSoOnFailure() throws Exception {
		// Subscribed before startup, so its row comes in already checked.
		new GameDbHandler(RuntimeEnvironment.getApplication()).addSubScInfo(13314);
		MainActivity main = MainScreenTest.start(3000);
		pull(list(main), false);
		AppStartTest.run(main, 1500);
		assertTrue(((CheckBox) row(list(main), "切尔西 vs 阿森纳").findViewById(R.id.alarm_btn)).isChecked());
		CheckBox alarm = (CheckBox) row(list(main), "新疆广汇 vs 辽宁本钢").findViewById(R.id.alarm_btn);
		alarm.performClick();
		AppStartTest.run(main, 1000);
		assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
		// Subscribing adds the push tag "t_" plus the game id and a stored row; cancelling removes
		// both.
		assertTrue(PushManager.sTags.contains("t_13364"));
		assertEquals(1, subscriptions(13364));
		alarm.performClick();
		AppStartTest.run(main, 1000);
		assertEquals("取消提醒成功", ShadowToast.getTextOfLatestToast());
		assertFalse(PushManager.sTags.contains("t_13364"));
		assertEquals(0, subscriptions(13364));
		// A failed subscribe toasts the failure and leaves the store as it was.
		MainScreenTest.network("");
		alarm.performClick();
		AppStartTest.run(main, 1000);
		assertEquals("设置提醒失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, subscriptions(13364));
	}

	@Test
	public void matchesFailedLoadOffersRetryAndKeepsShownRows() throws Exception {
		MainScreenTest.network("");
		MainActivity main = MainScreenTest.start(2000);
		// Looked up inside the pager, so this is the match tab's own retry view.
		View retry = main.findViewById(R.id.main_pager).findViewById(R.id.fail_loaded);
		assertEquals(View.VISIBLE, retry.getVisibility());
		MainScreenTest.network(null);
		retry.performClick();
		AppStartTest.run(main, 1500);
		assertEquals(View.GONE, retry.getVisibility());
		int rows = list(main).getCount();
		MainScreenTest.network("");
		MainScreenTest.item(main, "刷新").performClick();
		AppStartTest.run(main, 1500);
		// A failed refresh keeps the rows already shown and stops both spinners.
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, list(main).getCount());
		assertFalse(main.getmMainContent().isRefreshing());
		assertFalse(((PullToRefreshListView) list(main).getParent().getParent()).isRefreshing());
		// the list hosted without MainFragment around it loads too
		MainScreenTest.network(null);
		// NewerScreensTest.host hosts the fragment alone.
		main = NewerScreensTest.host(new MainContentHotFragment("all"));
		assertNotNull(row(((PullToRefreshListView) main.findViewById(R.id.pullListView)).getRefreshableView(), "凯尔特人 vs 热火"));
	}

	@Test
	public void scoresByDateWithOlderNewerAlarmAndTap() throws Exception {
		MainActivity main = startOn("basketball", "篮球", 1);
		ListView list = list(main);
		View game = row(list, "热火");
		// Row text in order: league, status, home team and score, away team and score, channels.
		assertEquals("NBA 已结束 凯尔特人 104 热火 98 腾讯 CCTV5", MainScreenTest.words(game));
		assertNotNull(((ImageView) game.findViewById(R.id.iv_icon)).getDrawable());
		pull(list, true);
		AppStartTest.run(main, 1500);
		assertNotNull(row(list, "北京首钢"));
		int rows = list.getCount();
		pull(list, false);
		AppStartTest.run(main, 1500);
		assertTrue(list.getCount() > rows);
		pull(list, false);
		AppStartTest.run(main, 1500);
		// A third pull up finds no more games and says so in a toast.
		assertEquals("已经没有更多的比赛了", ShadowToast.getTextOfLatestToast());

		((CheckBox) row(list, "新疆广汇").findViewById(R.id.vs_subcri_btn)).performClick();
		AppStartTest.run(main, 1000);
		assertTrue(PushManager.sTags.contains("t_13364"));
		assertEquals(1, subscriptions(13364));
		tap(list, "湖人");
		IntentForResult detail = MainScreenTest.started(main);
		assertEquals("GameDetailActivity", name(detail.intent));
		assertEquals("g13361", detail.intent.getStringExtra("game_sid"));

		MainScreenTest.network("");
		pull(list, true);
		AppStartTest.run(main, 1500);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertFalse(main.getmMainContent().isRefreshing());
	}

	@Test
	public void scoresAlarmsFollowTheStoreAndASportChangeDropsTheOldLoad() throws Exception {
		MainActivity main = startOn("basketball", "篮球", 1);
		// subscribed elsewhere before its day comes into the list
		new GameDbHandler(RuntimeEnvironment.getApplication()).addSubScInfo(13366);
		ListView list = list(main);
		pull(list, false);
		AppStartTest.run(main, 1500);
		// The box reflects the store, not just the taps made in this list.
		assertTrue(alarm(list, "13366").isChecked());
		MainScreenTest.network("");
		alarm(list, "13366").performClick();
		AppStartTest.run(main, 1000);
		assertEquals("取消提醒失败", ShadowToast.getTextOfLatestToast());
		// A failed cancel keeps the box checked.
		assertTrue(alarm(list, "13366").isChecked());
		pull(list, true);
		AppStartTest.run(main, 1500);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertFalse(((PullToRefreshListView) list.getParent().getParent()).isRefreshing());
		MainScreenTest.network(null);
		// Two sport changes in a row: only the second one's games may be shown, so the first
		// load's result must be dropped.
		for (Fragment f : main.getmMainContent().getChildFragmentManager().getFragments()) {
			if (f instanceof VsMatchFragment) {
				((VsMatchFragment) f).refreshListViaSport("nba");
				((VsMatchFragment) f).refreshListViaSport("cba");
			}
		}
		AppStartTest.run(main, 1500);
		assertNull(row(list(main), "勇士"));
		assertNotNull(row(list(main), "新疆广汇"));
	}

	@Test
	public void webTabLoadsNavUrlAndRoutesLinksBySuffix() throws Exception {
		MainActivity main = startOn("nba", "NBA", 6);
		WebView web = (WebView) main.findViewById(R.id.webView);
		assertEquals(ApiServer.start() + "/page/standings/nba", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page = ApiServer.start() + "/page/standings/cba";
		// A "##inner" link loads inside the WebView, and true means it was handled there.
		assertTrue(client.shouldOverrideUrlLoading(web, page + "##inner"));
		assertEquals(page + "##inner", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());
		// A "##blank" link goes out to the browser as an ACTION_VIEW intent.
		client.shouldOverrideUrlLoading(web, page + "##blank");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page + "##blank", browser.getDataString());
		// A link with neither suffix opens WebViewActivity.
		client.shouldOverrideUrlLoading(web, page);
		Intent inApp = shadowOf(main).getNextStartedActivity();
		assertEquals("WebViewActivity", name(inApp));
		assertEquals(page, inApp.getStringExtra("url"));
	}

	@Test
	public void mediaTabsListOpenSearchRefreshAndFollowTheSport() throws Exception {
		MainActivity main = MainScreenTest.start(3000);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		// Tabs 1 to 4: the row text to tap, the screen expected, and its extra name and value.
		String[][] tabs = { { "NBA本周五佳扣篮", "VideoDetailActivity", "video_sid", "v508" }, { "凯尔特人 vs 热火", "RecordingDetailActivity", "game_sid", "g13369" },
				{ "国安绝杀恒大 球迷狂欢", "GalleryActivity", "album_sid", "a202" }, { "阿森纳今晚迎战利物浦", "NewsDetailActivity", "news_sid", "n103" } };
		for (int i = 0; i < tabs.length; i++) {
			pager.setCurrentItem(i + 1, false);
			AppStartTest.run(main, 1000);
			tap(list(main), tabs[i][0]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(tabs[i][1], name(next));
			assertEquals(tabs[i][3], next.getStringExtra(tabs[i][2]));
		}
		pager.setCurrentItem(3, false);
		int albums = items(main);
		// an album row gives its views, not a photo count
		assertTrue(AppStartTest.text(row(list(main), "绿军险胜热火")).matches("(?s).*\n\\d+次浏览\n.*"));
		// Filters the album tab by a keyword, leaving fewer rows.
		main.getmMainContent().refreshImageFragmentByPath("国安");
		AppStartTest.run(main, 1000);
		assertTrue(items(main) < albums);
		assertNull(row(list(main), "绿军险胜热火"));
		pager.setCurrentItem(1, false);
		AppStartTest.run(main, 1000);
		int videos = items(main);
		main.getmMainContent().refreshVideoFragmentByPath("扣篮");
		AppStartTest.run(main, 1000);
		assertTrue(items(main) < videos);
		assertNotNull(row(list(main), "NBA本周五佳扣篮"));
		// Refresh drops the keyword filter and gives back the full video count.
		MainScreenTest.item(main, "刷新").performClick();
		AppStartTest.run(main, 1000);
		assertEquals(videos, items(main));
		// Request code 1 with a sport's name and path switches the media tabs to that sport.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("name", "网球").putExtra("path", "tennis"));
		AppStartTest.run(main, 2000);
		assertNotNull(row(list(main), "澳网精彩回合"));
		assertNull(row(list(main), "NBA本周五佳扣篮"));
	}

	@Test
	public void mediaListSaysEmptyOrFailedAndRetries() throws Exception {
		MainActivity main = startOn("tennis", "网球", 1);
		TextView message = (TextView) ((View) list(main).getParent().getParent().getParent()).findViewById(R.id.fail_loaded);
		// A keyword with no videos shows the empty message, not the failure one.
		main.getmMainContent().refreshVideoFragmentByPath("冰球");
		AppStartTest.run(main, 1000);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("暂时没有内容", message.getText().toString());
		MainScreenTest.network("");
		MainScreenTest.item(main, "刷新").performClick();
		AppStartTest.run(main, 1000);
		assertEquals("加载失败，点击重试", message.getText().toString());
		MainScreenTest.network(null);
		// After a failure, a tap on the message loads the list again and hides the message.
		message.performClick();
		AppStartTest.run(main, 1000);
		assertEquals(View.GONE, message.getVisibility());
		assertNotNull(row(list(main), "澳网精彩回合"));
	}
}
