/*
 * Tests MainActivity's main content and side menu under Robolectric against the local API server.
 * Each test first reports Wi-Fi; the @After hook calls network(null) to restore the direct route.
 * network points the JVM's HTTP proxy settings either at a port nobody listens on or at a small
 * HttpServer that returns one fixed body, so a test can simulate having no network or a chosen
 * server answer. The static helpers (start, words, tabs, item, started, tapMenu, badge) are reused
 * by MatchListsTest. Each screen is started through start, which lets a given number of
 * milliseconds pass via AppStartTest.run.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;
import com.umeng.fb.FeedbackAgent;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.fragment.ChannelFragment;
import org.tortefen.sports.fragment.MainFragment;
import org.tortefen.sports.utils.Config;
import org.tortefen.stubs.server.ApiServer;

/** MainActivity's MainFragment (tabs, retry, refresh, search, menu) and SportMenuFragment. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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
		// Without this, a test that cut the network would leave its proxy settings for the next
		// test.
		network(null);
	}

	/**
	 * Shared across tests. network stops any earlier gateway before it makes a new one.
	 */
	private static HttpServer sGateway;

	/** null: the device reaches the server; "": no network; else a gateway answers every request with this body. */
	static void network(String body) throws Exception {
		// Cleared first, so network(null) ends with no proxy at all and requests go straight to
		// the server.
		System.clearProperty("http.proxyHost");
		if (sGateway != null) sGateway.stop(0);
		sGateway = null;
		if (body == null) return;
		int port;
		if (body.isEmpty()) {
			// Binding port 0 yields a free port; the socket is closed at once, so proxied
			// connections to that port are refused, which looks like no network.
			try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		} else {
			sGateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sGateway.createContext("/", ex -> {
				// The length passed is the character count, which equals the byte count only for
				// ASCII bodies such as the JSON used in these tests.
				ex.sendResponseHeaders(200, body.length());
				ex.getResponseBody().write(body.getBytes());
				ex.close();
			});
			sGateway.start();
			port = sGateway.getAddress().getPort();
		}
		// The JDK's default non-proxy list covers localhost addresses, which would let requests to
		// the local server bypass the gateway; emptying it routes them all through the proxy.
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	static String words(View view) {
		// Collapses whitespace runs into single spaces, e.g. "比赛\n  比分" becomes "比赛 比分", so the
		// text of several views compares as one line.
		return AppStartTest.text(view).replaceAll("\\s+", " ").trim();
	}

	static String tabs(MainActivity main) {
		return words(main.findViewById(R.id.main_indicator));
	}

	/** The action bar item showing this title. */
	static View item(MainActivity main, String title) {
		ArrayList<View> found = new ArrayList<>();
		// Matches content descriptions, the way action bar items expose their titles. The first
		// match is returned, or null when no item is shown, and tests use that null to check that
		// an item is absent.
		main.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The activity started for a result, taken off both of the shadow's lists. */
	static IntentForResult started(Activity activity) {
		// peek leaves the entry on the for-result list. Popping the plain list too checks that the
		// same intent was started, and keeps later getNextStartedActivity calls from seeing it
		// again.
		IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals(next.intent, shadowOf(activity).getNextStartedActivity());
		return next;
	}

	static MainActivity start(int ms) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStartTest.run(main, ms);
		return main;
	}

	@Test
	public void savedSportGetsServedTabsCachedByPath() throws Exception {
		// The saved path picks the sport whose tabs are loaded at startup.
		AppStartTest.prefs().edit().putString("favor_sport_path", "basketball").putString("favor_sport_name", "篮球").commit();
		MainActivity main = start(3000);
		assertEquals("比赛 比分 精选视频 录像集锦 图集 新闻 积分榜", tabs(main));
		assertEquals("篮球", words(main.findViewById(R.id.channel_title)));
		// The seven served tabs are also cached in the database under that path.
		assertEquals(7, new GameDbHandler(main).getNavListByPath("basketball").size());
	}

	@Test
	public void noAnswerShowsDefaultTabs() throws Exception {
		// With no network, three default tabs are shown and the main layout stays visible.
		network("");
		MainActivity main = start(2000);
		assertEquals("比赛 精选视频 录像集锦", tabs(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main).getVisibility());
	}

	@Test
	public void unknownTabTypesLeaveNoTabs() throws Exception {
		// A tab type the app does not know yields no tabs at all, and no refresh item.
		network("{\"navs\":[{\"type\":\"cups\",\"name\":\"\",\"url\":\"\"}]}");
		MainActivity main = start(2000);
		assertEquals("", tabs(main));
		assertNull(item(main, "刷新"));
	}

	@Test
	public void failedLoadShowsRetryWhoseTapLoadsAgain() throws Exception {
		// A body with status 500 counts as a failed load and shows the retry view; once the
		// network is back, a tap loads the five served tabs.
		network("{\"status\":500}");
		MainActivity main = start(2000);
		View retry = main.findViewById(R.id.fail_loaded);
		assertEquals(View.VISIBLE, retry.getVisibility());
		network(null);
		retry.performClick();
		AppStartTest.run(main, 2000);
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals("比赛 精选视频 录像集锦 图集 新闻", tabs(main));
	}

	@Test
	public void refreshItemSpinsWhileTheTabReloads() throws Exception {
		MainActivity main = start(3000);
		int likes = Integer.parseInt(MatchListsTest.likes(main, "凯尔特人 vs 热火"));
		// Sends a like straight to the server, so the count can only go up by one if the refresh
		// item fetches the list again.
		new URL(Config.PROGRAM_LIKE_URL + "g13369").openStream().close();
		item(main, "刷新").performClick();
		// Spinning starts on the tap and has stopped 1500 ms later.
		assertTrue(main.getmMainContent().isRefreshing());
		AppStartTest.run(main, 1500);
		assertFalse(main.getmMainContent().isRefreshing());
		assertNotNull(item(main, "刷新"));
		assertEquals("" + (likes + 1), MatchListsTest.likes(main, "凯尔特人 vs 热火"));
	}

	@Test
	public void searchItemOpensUnitedSearchWhosePickReloadsTabs() throws Exception {
		MainActivity main = start(3000);
		item(main, "Search").performClick();
		IntentForResult search = started(main);
		assertEquals("UnitedSearchActivity", MatchListsTest.name(search.intent));
		// Request code 5. The result's name and path then reload the tabs for that sport and save
		// the path.
		assertEquals(5, search.requestCode);
		shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("name", "网球").putExtra("path", "tennis"));
		AppStartTest.run(main, 2000);
		assertEquals("比赛 精选视频 新闻", tabs(main));
		assertEquals("网球", words(main.findViewById(R.id.channel_title)));
		assertEquals("tennis", AppStartTest.prefs().getString("favor_sport_path", null));
	}

	@Test
	public void homeTogglesMenuAndSwipePastFirstTabOpensIt() throws Exception {
		MainActivity main = start(2000);
		// clickMenuItem returns true when the activity handled the item.
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		View pager = main.findViewById(R.id.main_pager);
		long t = SystemClock.uptimeMillis();
		// A 350 px rightward drag (x 50 to 400) on the first tab goes past its edge and opens the
		// menu.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 305, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 310, 0));
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	/** Taps the side menu row at this flat position (group rows count); returns the screen it started. */
	static String tapMenu(MainActivity main, int position) {
		((ExpandableListView) main.findViewById(R.id.list_menu)).performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : MatchListsTest.name(next);
	}

	@Test
	public void sideMenuSwitchesContentOpensScreensAndQuits() throws Exception {
		MainActivity main = start(2000);
		ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.list_menu)).getExpandableListAdapter();
		// the init config's apps make the "推荐" group
		assertEquals("推荐", menu.getGroup(1));
		// Three recommended apps.
		assertEquals(3, menu.getChildrenCount(1));
		// Opens the menu, so the check below that switching content closes it has something to
		// check.
		main.toggle();
		// Position 2 swaps the content fragment and starts no activity.
		assertNull(tapMenu(main, 2));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ChannelFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNull(tapMenu(main, 1));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MainFragment);
		// Positions 3 to 8. Position 7 starts no activity itself; the check after the loop finds
		// its call in the FeedbackAgent stub instead.
		String[] screens = { "DownloadListActivity", "VideoHistoryActivity", "MessageManageActivity", "ZbbPreferenceActivity", null, "MoreAppActivity" };
		for (int i = 0; i < screens.length; i++) assertEquals(screens[i], tapMenu(main, 3 + i));
		assertTrue(FeedbackAgent.sCalls.contains("startFeedbackActivity:MainActivity"));
		((ExpandableListView) main.findViewById(R.id.list_menu)).performItemClick(null, 11, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		// ApiServer.start()'s return value serves as the server's base address.
		assertEquals(ApiServer.start() + "/page/app/score", web.getStringExtra("url"));
		assertEquals("示例比分", web.getStringExtra("title"));
		// a recreated menu view: taps reach the rows shown, a header scrolled in shows its own title
		Fragment side = main.getSupportFragmentManager().findFragmentById(R.id.main_menu);
		// Detaching and attaching with commitNow rebuilds the menu fragment's view at once.
		main.getSupportFragmentManager().beginTransaction().detach(side).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(side).commitNow();
		AppStartTest.run(main, 1000);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list_menu);
		list.performItemClick(null, 11, 0);
		assertEquals(ApiServer.start() + "/page/app/score", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		// Zero specs measure unconstrained; the 300 px height lays out only some rows, so reaching
		// row 10 takes scrolling.
		list.measure(0, 0);
		list.layout(0, 0, 600, 300);
		while (list.getLastVisiblePosition() < 10) list.scrollListBy(40);
		// A child's index is its flat position minus the first visible position.
		assertEquals("推荐", words(list.getChildAt(10 - list.getFirstVisiblePosition())));
		tapMenu(main, 9);
		// Position 9 quits the app.
		assertTrue(main.isFinishing());

		// enableTv false drops the TV entry; a failed load leaves the menu as it is
		network("{\"enableTv\":false,\"appsRecomm\":[]}");
		menu = ((ExpandableListView) start(2000).findViewById(R.id.list_menu)).getExpandableListAdapter();
		// Without the TV entry the first group has 8 rows, and an empty app list leaves no "推荐"
		// group.
		assertEquals(8, menu.getChildrenCount(0));
		assertEquals(1, menu.getGroupCount());
		network("");
		menu = ((ExpandableListView) start(2000).findViewById(R.id.list_menu)).getExpandableListAdapter();
		// After a failed load the first group keeps its nine default rows.
		assertEquals(9, menu.getChildrenCount(0));
		assertEquals(1, menu.getGroupCount());
	}

	@Test
	public void unreadBadgeFollowsServedReplies() throws Exception {
		MainActivity main = start(2000);
		assertTrue(main.isExistNoReadMsg());
		assertEquals(View.VISIBLE, badge(main).getVisibility());
		// Once the last read id is 1000, every served reply counts as read; the badge is made
		// INVISIBLE, not GONE.
		AppStartTest.prefs().edit().putInt(MessageManageActivity.PREF_LAST_READ_MSG_ID, 1000).commit();
		main = start(2000);
		assertFalse(main.isExistNoReadMsg());
		assertEquals(View.INVISIBLE, badge(main).getVisibility());
	}

	/** The unread badge on the side menu's messages row. */
	static View badge(MainActivity main) {
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.list_menu);
		menu.measure(0, 0);
		// A 3000 px height lays out enough rows that the messages row, child 5, exists.
		menu.layout(0, 0, 600, 3000);
		return menu.getChildAt(5).findViewById(R.id.menu_no_read);
	}
}
