/*
 * Follows the sport filter flow. Tapping the main screen's title opens SportCategoryActivity for a
 * result. The pick is fed back into MainActivity, which reloads its tabs and saves the choice, and
 * a later visit lists that choice as recent. The more button leads to UnitedSearchActivity, whose
 * pick travels back through the filter to its caller. Results are handed over with receiveResult,
 * because each activity is built on its own. After each test MainScreenTest.network(null) undoes
 * any network state the test set.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.stubs.server.ApiServer;

/** The sport filter (SportCategoryActivity) and UnitedSearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SportFilterTest {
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

	/** Taps the sport text of the main screen; returns the started SportCategoryActivity, run until loaded. */
	static SportCategoryActivity openFilter(MainActivity main) throws Exception {
		// The title layout inside the action bar's custom view opens the filter, and it must be
		// started for a result with request code 1.
		main.getSupportActionBar().getCustomView().findViewById(R.id.channel_title_layout).performClick();
		IntentForResult next = MainScreenTest.started(main);
		assertEquals(1, next.requestCode);
		SportCategoryActivity cat = Robolectric.buildActivity(SportCategoryActivity.class, next.intent).setup().get();
		AppStartTest.run(cat, 1500);
		return cat;
	}

	static View row(Activity cat, int position) {
		ListView list = (ListView) cat.findViewById(android.R.id.list);
		// Measures the list and lays it out at 720x5000 so its rows exist as children; without a
		// layout pass getChildAt has nothing to return. position is therefore a child index.
		list.measure(0, 0);
		list.layout(0, 0, 720, 5000);
		return list.getChildAt(position);
	}

	@Test
	public void pickedLeagueReloadsTabsIsSavedAndBecomesRecent() throws Exception {
		MainActivity main = MainScreenTest.start(2000);
		SportCategoryActivity cat = openFilter(main);
		assertEquals("全部运动", MainScreenTest.words(cat.getSupportActionBar().getCustomView().findViewById(R.id.channel_title)));
		assertEquals("篮球 NBA CBA 更多>>", MainScreenTest.words(row(cat, 1)));
		// Button 0 of the basketball row is NBA. Tapping it sets the filter's result, with name
		// and path extras.
		row(cat, 1).findViewById(R.id.scene_secondary_button0).performClick();
		Intent picked = shadowOf(cat).getResultIntent();
		assertEquals("NBA", picked.getStringExtra("name"));
		assertEquals("nba", picked.getStringExtra("path"));
		// MainActivity then reloads its tabs for NBA and saves the path and name in preferences.
		shadowOf(main).receiveResult(new Intent(main, SportCategoryActivity.class), Activity.RESULT_OK, picked);
		AppStartTest.run(main, 2000);
		assertEquals("NBA", MainScreenTest.words(main.findViewById(R.id.channel_title)));
		assertEquals("比赛 比分 精选视频 录像集锦 图集 新闻 积分榜", MainScreenTest.tabs(main));
		assertEquals("nba", AppStartTest.prefs().getString("favor_sport_path", ""));
		assertEquals("NBA", AppStartTest.prefs().getString("favor_sport_name", ""));

		// For the second visit the network state is changed first. The list then has a recent row
		// holding NBA at position 0, which pushes football to row 1.
		MainScreenTest.network("");
		cat = openFilter(main);
		assertEquals("最近 NBA", MainScreenTest.words(row(cat, 0)));
		assertEquals("足球 中超 英超 更多>>", MainScreenTest.words(row(cat, 1)));
		// Back sets a result whose path extra is the string "null". Passed on to MainActivity, it
		// leaves both the title and the saved path unchanged.
		cat.getSupportActionBar().getCustomView().findViewById(R.id.back_btn).performClick();
		assertEquals("null", shadowOf(cat).getResultIntent().getStringExtra("path"));
		shadowOf(main).receiveResult(new Intent(main, SportCategoryActivity.class), Activity.RESULT_OK, shadowOf(cat).getResultIntent());
		assertEquals("NBA", MainScreenTest.words(main.findViewById(R.id.channel_title)));
		assertEquals("nba", AppStartTest.prefs().getString("favor_sport_path", ""));
	}

	@Test
	public void moreOpensUnitedSearchWhosePickIsPassedOn() throws Exception {
		MainActivity main = MainScreenTest.start(2000);
		SportCategoryActivity cat = openFilter(main);
		// Button 2 on row 0 opens UnitedSearchActivity for a result.
		row(cat, 0).findViewById(R.id.scene_secondary_button2).performClick();
		IntentForResult search = MainScreenTest.started(cat);
		assertEquals("UnitedSearchActivity", MatchListsTest.name(search.intent));
		UnitedSearchActivity united = Robolectric.buildActivity(UnitedSearchActivity.class, search.intent).setup().get();
		// The 5000 ms run gives the search screen time to load its data before the query is typed.
		AppStartTest.run(united, 5000);
		((EditText) united.findViewById(R.id.search_text)).setText("扣篮");
		united.findViewById(R.id.search_btn).performClick();
		MatchListsTest.settle();
		ExpandableListView found = (ExpandableListView) united.findViewById(R.id.search_list);
		assertEquals("篮球 NBA", MainScreenTest.words(found));
		// Flat position 1 is the NBA child under the basketball group at 0. Picking it finishes
		// the search and puts NBA at the top of the count-sorted search history.
		found.performItemClick(null, 1, 0);
		assertTrue(united.isFinishing());
		assertEquals("nba", new GameDbHandler(united).getSearchHistoryListSortByCount().get(0).getPath());
		// Passing the search result on makes the filter finish with the same name and path.
		shadowOf(cat).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(united).getResultIntent());
		assertTrue(cat.isFinishing());
		assertEquals("NBA", shadowOf(cat).getResultIntent().getStringExtra("name"));
		assertEquals("nba", shadowOf(cat).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void unitedSearchSaysWhenQueryIsEmptyOrFindsNothing() throws Exception {
		UnitedSearchActivity united = Robolectric.buildActivity(UnitedSearchActivity.class).setup().get();
		AppStartTest.run(united, 5000);
		TextView empty = (TextView) united.findViewById(R.id.empty_txt);
		((EditText) united.findViewById(R.id.search_text)).setText("冰球");
		united.findViewById(R.id.search_btn).performClick();
		// A query that matches nothing shows empty_txt with the no-result text.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("没有找到相关的运动或联赛", empty.getText().toString());
		((EditText) united.findViewById(R.id.search_text)).setText(" ");
		united.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, empty.getVisibility());
		MatchListsTest.settle();
		assertTrue(AppStartTest.text(united.findViewById(R.id.search_list)).startsWith("足球"));
	}
}
