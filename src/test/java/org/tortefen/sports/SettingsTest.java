/*
 * Covers the settings screen, nickname entry, feedback, the more-apps list and SetupFragment.
 * Several of these are reached through MainActivity's side menu, as a user would reach them. menu
 * finds a side-menu entry by its text and clicks it; start checks the resulting intent's target
 * before building that activity; pref taps a preference row by title. Shared preferences, the
 * GameDbHandler database and the static FeedbackAgent.sCalls carry state between steps within a
 * test. That is why sCalls is cleared before each test.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.fragment.MainRecommendFragment;
import org.tortefen.sports.fragment.SetupFragment;
import org.tortefen.sports.models.GameNewNav;
import org.tortefen.sports.utils.ZbbUtils;
import org.tortefen.stubs.server.ApiServer;

import com.umeng.fb.FeedbackAgent;

/** Settings and nickname, feedback, more apps, SetupFragment hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
		// sCalls is static, so without clearing it would carry entries from earlier tests into the
		// exact-list assertion.
		FeedbackAgent.sCalls.clear();
	}

	/** Taps the side menu's entry with this text; returns the activity it starts. */
	static Intent menu(MainActivity main, String entry) {
		// Only group 0's children are searched. Each child view is built fresh from the adapter,
		// matched on its trimmed text, and clicked at its flat list position, so the listener sees
		// the position a real tap would give. The next started activity is returned, which is null
		// when the entry starts none, as with feedback. An unknown entry fails with an
		// AssertionError naming it.
		ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.list_menu);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int i = 0; i < a.getChildrenCount(0); i++) {
			View v = a.getChildView(0, i, false, null, lv);
			if (AppStartTest.text(v).trim().equals(entry)) {
				lv.performItemClick(v, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i)), i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError(entry);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails unless the intent targets cls, and only then builds and sets up that activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the preference row whose title is given. */
	static void pref(PreferenceActivity settings, String title) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on a prefix of the row item's string form, which begins with its title, so
			// text after the title does not block a match. The first match wins.
			if (list.getAdapter().getItem(i).toString().startsWith(title)) {
				// A null view is passed; the click reaches the list's item-click listener by
				// position alone.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void settingsFromSideMenuTurnOffThumbnailsInLists() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchContent(new MainRecommendFragment());
		AppStartTest.run(main, 2000);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Row 1 of the recommend list must show a thumbnail before the setting changes. getView
		// builds the row anew each time, so the later check sees the new preference value.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.recomm_thumb).getVisibility());
		ZbbPreferenceActivity settings = start(ZbbPreferenceActivity.class, menu(main, "设置"));
		// Tapping the checkbox row flips the thumbnail preference, and ZbbUtils.isLoadingThumbImg
		// then reads it as false.
		pref(settings, "列表中显示缩略图");
		assertFalse(ZbbUtils.isLoadingThumbImg(main));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.recomm_thumb).getVisibility());
		// btn_setup must open the same settings activity.
		main.findViewById(R.id.btn_setup).performClick();
		assertEquals(ZbbPreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sportCategorySettingSkipsCachedCategories() throws Exception {
		List<HashMap<String, String>> none = new ArrayList<HashMap<String, String>>();
		// Seeds the database with one category that the server does not send. Seeing it on screen
		// shows that the stored list was used.
		new GameDbHandler(RuntimeEnvironment.getApplication()).addAllSportCategory(Arrays.asList(new GameNewNav("旧分类", "old", none)));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SportCategoryActivity.class).putExtra("filter_text", "全部运动");
		Activity cached = Robolectric.buildActivity(SportCategoryActivity.class, in).setup().get();
		AppStartTest.run(cached, 1000);
		assertTrue(AppStartTest.text(cached.getWindow().getDecorView()).contains("旧分类"));
		// Tapping this preference makes the next SportCategoryActivity, built from the same
		// intent, drop the seeded entry and show the served "足球" instead.
		pref(Robolectric.buildActivity(ZbbPreferenceActivity.class).setup().get(), "每次重新加载运动分类");
		Activity fresh = Robolectric.buildActivity(SportCategoryActivity.class, in).setup().get();
		AppStartTest.run(fresh, 2000);
		String screen = AppStartTest.text(fresh.getWindow().getDecorView());
		assertFalse(screen, screen.contains("旧分类"));
		assertTrue(screen, screen.contains("足球"));
	}

	@Test
	public void nicknameRefusesEmptyStoresNameAndReturns() {
		ActivityController<ZbbPreferenceActivity> c = Robolectric.buildActivity(ZbbPreferenceActivity.class).setup();
		ZbbPreferenceActivity settings = c.get();
		// Before any nickname is stored, the summary shows the not-set text.
		assertEquals("未设置", settings.findPreference("nickname").getSummary());
		pref(settings, "昵称");
		NicknameSetupActivity nick = start(NicknameSetupActivity.class, shadowOf(settings).getNextStartedActivity());
		// Saving with an empty field shows the empty-name toast and keeps the activity open.
		nick.findViewById(R.id.nickname_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		((android.widget.EditText) nick.findViewById(R.id.nickname_edit)).setText(" 老球迷 ");
		nick.findViewById(R.id.nickname_save).performClick();
		assertTrue(nick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		assertEquals("老球迷", shadowOf(nick).getResultIntent().getStringExtra("nickname"));
		assertEquals("老球迷", AppStartTest.prefs().getString("nickname_setting", ""));
		// Pausing and resuming the settings controller makes its summary show the stored name.
		c.pause().resume();
		assertEquals("老球迷", settings.findPreference("nickname").getSummary());
	}

	@Test
	public void feedbackFromSideMenuGoesToUmengAgent() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Feedback starts no activity here, so menu returns null. The agent records a sync and
		// then the feedback activity start, in that order, both tagged MainActivity.
		assertNull(menu(main, "反馈"));
		assertEquals(Arrays.asList("sync:MainActivity", "startFeedbackActivity:MainActivity"), FeedbackAgent.sCalls);
	}

	@Test
	public void moreAppsListsServedAppsAndOpensTheirPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreAppActivity apps = start(MoreAppActivity.class, menu(main, "应用推荐"));
		AppStartTest.run(apps, 1500);
		ListView list = (ListView) apps.findViewById(android.R.id.list);
		// The list shows three rows. Row 1 is the sample news app, and tapping it opens
		// WebViewActivity with that app's page URL and name.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("示例新闻", AppStartTest.text(list.getAdapter().getView(1, null, list)).trim());
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(apps).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ApiServer.start() + "/page/app/news", web.getStringExtra("url"));
		assertEquals("示例新闻", web.getStringExtra("title"));
	}

	@Test
	public void setupFragmentInMainShowsNicknameChecksUpdateAndOpensScreens() {
		// The nickname is stored before MainActivity is built, so SetupFragment can read it when
		// it shows.
		AppStartTest.prefs().edit().putString("nickname_setting", "老球迷").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchContent(new SetupFragment());
		// Runs queued main-thread work so the fragment is attached and its views exist before they
		// are looked up.
		ShadowLooper.idleMainLooper();
		assertEquals("老球迷", AppStartTest.text(main.findViewById(R.id.txt_nick_name)).trim());
		main.findViewById(R.id.layout_check_version).performClick();
		ShadowLooper.idleMainLooper();
		// The version check ends in the no-update toast.
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.layout_feedback).performClick();
		assertEquals("startFeedbackActivity:MainActivity", FeedbackAgent.sCalls.get(FeedbackAgent.sCalls.size() - 1));
		main.findViewById(R.id.layout_set_nname).performClick();
		assertEquals(NicknameSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The menu starts closed, and the home item must open it.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void clearDownloadsEmptiesFolderAndTable() throws Exception {
		// Prepares a subfolder, a file and one download_info row. Clearing must empty the folder,
		// subfolder included, while keeping the folder itself, and must leave no rows in the
		// table.
		File dir = new File(Environment.getExternalStorageDirectory(), "tortefen/video");
		new File(dir, "sub").mkdirs();
		assertTrue(new File(dir, "v501.mp4").createNewFile());
		GameDbHandler db = new GameDbHandler(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put("download_id", 1);
		row.put("sid", "v501");
		db.getWritableDatabase().insert("download_info", null, row);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchContent(new SetupFragment());
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.layout_clear_download).performClick();
		assertEquals("数据清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "download_info"));
	}
}
