/*
 * Robolectric tests for GameDetailActivity against the API replacement: the tab strip built from a
 * game's navigation, the text cast list and its polling, TV link rows, recording and highlight
 * entries, and the box score table. The static helpers open a game and give it 2 s of clock, find
 * fragments by class, switch pager pages, read list rows without header and footer, click rows by
 * text and flatten table rows. GameCommentTest reuses several of these helpers. Polling is
 * observed through MatchChatFragment's private count field, read by reflection, while idle
 * advances the main looper in 5 s steps.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tortefen.sports.fragment.MatchChatFragment;
import org.tortefen.sports.loader.MatchDataLoader;
import org.tortefen.sports.models.LiveCast;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.utils.Config;
import org.tortefen.stubs.server.ApiServer;

/** Game detail: tabs per nav, text cast, TV links, recordings and highlights, box score. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {
	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	static GameDetailActivity open(Intent in) throws Exception {
		GameDetailActivity a = Robolectric.buildActivity(GameDetailActivity.class, in).setup().get();
		AppStartTest.run(a, 2000);
		return a;
	}

	/**
	 * Only id and sid vary; the name extra is always 比赛.
	 */
	static GameDetailActivity open(String id, String sid) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
				.putExtra("game_id", id).putExtra("game_sid", sid).putExtra("game_name", "比赛"));
	}

	static <T extends Fragment> List<T> frags(GameDetailActivity a, Class<T> c) {
		List<T> r = new ArrayList<T>();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				r.add(c.cast(f));
		return r;
	}

	static void page(GameDetailActivity a, int i) throws Exception {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
		AppStartTest.run(a, 1500);
	}

	/** The rows of a cast or comment list. */
	static List<Object> rows(Fragment f) {
		// Header and footer views are skipped, so index 0 is the first data row.
		ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.list_comm)).getRefreshableView();
		List<Object> r = new ArrayList<Object>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			r.add(lv.getItemAtPosition(i));
		return r;
	}

	/**
	 * Clicks every row whose item text equals the label, then peeks at the app's next started
	 * activity without consuming it; callers that need the following one call
	 * getNextStartedActivity to drop it.
	 */
	static Intent click(ListView lv, String text) {
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i).toString().equals(text))
				lv.performItemClick(null, i, i);
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	static List<String> table(TableLayout t) {
		List<String> r = new ArrayList<String>();
		// Each table row becomes its cell texts joined by commas, with the trailing newline
		// trimmed.
		for (int i = 0; i < t.getChildCount(); i++)
			r.add(AppStartTest.text((TableRow) t.getChildAt(i)).trim().replace('\n', ','));
		return r;
	}

	private static int count(MatchChatFragment f) throws Exception {
		java.lang.reflect.Field c = MatchChatFragment.class.getDeclaredField("count");
		c.setAccessible(true);
		return c.getInt(f);
	}

	private static void idle(int seconds) throws InterruptedException {
		// Each step advances the clock 5 s after a 20 ms real pause, so idle(25) is five steps.
		for (int t = 0; t < seconds; t += 5) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
	}

	@Test
	public void gameFromMatchesTabShowsTabPerNavAndCastsNewestFirst() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStartTest.run(main, 3000);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullListView)).getRefreshableView();
		for (int i = 2; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof SimpleGame && ((SimpleGame) list.getItemAtPosition(i)).getSid().equals("g13369"))
				list.performItemClick(null, i, i);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals("13369", in.getStringExtra("game_id"));
		GameDetailActivity a = open(in);
		// Spaces are removed from the indicator text before the six tab titles are compared.
		assertEquals("文字直播\n评论\n直播信号\n录像\n集锦\n技术统计\n", AppStartTest.text(a.findViewById(R.id.status_indicator)).replace(" ", ""));
		// white titles on the bar's colour, as on the main screen
		assertEquals(a.getResources().getColor(R.color.ab_background), ((ColorDrawable) a.findViewById(R.id.status_indicator).getBackground()).getColor());
		List<String> casts = new ArrayList<String>();
		for (Object c : rows(frags(a, MatchChatFragment.class).get(0)))
			casts.add(((LiveCast) c).getReportId() + " " + ((LiveCast) c).getContent());
		// Casts come newest first, from report id 5 down to 1.
		assertEquals(Arrays.asList("5 全场结束 104:98", "4 三节 78:73", "3 半场 51:51", "2 首节结束 26:24", "1 凯尔特人对阵热火，跳球"), casts);
	}

	@Test
	public void castPollingStopsAfterTwentyRunsOrWhenThereAreNoCasts() throws Exception {
		MatchChatFragment f = frags(open("13369", "g13369"), MatchChatFragment.class).get(0);
		// After 25 s three polls have run; 300 s more stops the count at 20, and the repeated
		// polls add no duplicate rows.
		idle(25);
		assertEquals(3, count(f));
		idle(300);
		assertEquals(20, count(f));
		assertEquals(5, rows(f).size());

		GameDetailActivity a = open("13361", "g13361");
		MatchChatFragment none = frags(a, MatchChatFragment.class).get(0);
		// A game with no casts stops polling: the count stays put over 60 s and the empty message
		// shows.
		int polls = count(none);
		idle(60);
		assertEquals(polls, count(none));
		assertTrue(rows(none).isEmpty());
		assertTrue(AppStartTest.text(none.getView()).contains("暂时没有文字直播"));
	}

	@Test
	public void castPollingOutlivesAFailedLoadAndEndsWithItsView() throws Exception {
		GameDetailActivity a = open("13369", "g13369");
		MatchChatFragment f = frags(a, MatchChatFragment.class).get(0);
		MainScreenTest.network("");
		// Polls that fail while MainScreenTest.network("") is in effect do not end polling: once
		// it is reset, 20 s brings two more.
		idle(15);
		MainScreenTest.network(null);
		int polls = count(f);
		idle(20);
		assertEquals(polls + 2, count(f));
		assertEquals(5, rows(f).size());
		// the pager drops the tab's view three tabs on, and makes it again on the way back
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(3, false);
		polls = count(f);
		idle(30);
		// While the tab's view is dropped, no poll runs.
		assertEquals(polls, count(f));
		pager.setCurrentItem(0, false);
		AppStartTest.run(a, 1500);
		// Coming back rebuilds the view with the same five rows.
		assertEquals(5, rows(f).size());
	}

	@Test
	public void tvLinkTapPlaysByItsType() throws Exception {
		GameDetailActivity a = open("13362", "g13362");
		page(a, 2);
		ListView tvs = frags(a, GameDetailActivity.GameTvFragment.class).get(0).getListView();
		String base = ApiServer.start();
		click(tvs, "CCTV5+ 手机直播");
		Intent play = AppStartTest.run(a, 2000);
		assertEquals(VideoViewPlayingActivity.class.getName(), AppStartTest.name(play));
		assertEquals(base + "/live/cctv5plus.m3u8", play.getDataString());
		click(tvs, "北京体育 直播");
		assertEquals(base + "/live/btv6.m3u8", AppStartTest.run(a, 2000).getDataString());
		Intent web = click(tvs, "北京体育 网页");
		assertEquals(WebViewActivity.class.getName(), AppStartTest.name(web));
		assertEquals(base + "/page/tv/btv6", web.getStringExtra("url"));
		// Drops the web intent that click only peeked at, so the next click's result is fresh.
		shadowOf(a).getNextStartedActivity();
		Intent link = click(tvs, "CCTV5+ 官网");
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(base + "/page/tv/cctv5plus", link.getDataString());

		// a sop:// link goes to SopCast; without it, the dialog's button fetches its installer
		a = open("13369", "g13369");
		page(a, 2);
		tvs = frags(a, GameDetailActivity.GameTvFragment.class).get(0).getListView();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(tvs, "CCTV5 SopCast");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有找到SopCast", shadowOf(ask).getTitle());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		shadowOf(a).getNextStartedActivity();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The installer link is the stored sop_cast_url, or Config.SOPCAST_APK_URL when none is
		// stored.
		assertEquals(AppStartTest.prefs().getString("sop_cast_url", Config.SOPCAST_APK_URL), shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(ChannelsTest.installSopCast(a).getDataString(), click(tvs, "CCTV5 SopCast").getDataString());
	}

	@Test
	public void recordingAndHighlightTabsOpenRecordingDetailWithTheirType() throws Exception {
		GameDetailActivity a = open("13369", "g13369");
		page(a, 3);
		for (GameDetailActivity.RecordingEntryFragment f : frags(a, GameDetailActivity.RecordingEntryFragment.class)) {
			int type = f.getArguments().getInt("item_type");
			// Type 1 entries are recordings and any other type is highlights; each opens
			// RecordingDetailActivity with the game sid and its own type.
			Intent in = click(f.getListView(), type == 1 ? "观看本场录像" : "观看本场集锦");
			shadowOf(a).getNextStartedActivity();
			assertEquals(RecordingDetailActivity.class.getName(), AppStartTest.name(in));
			assertEquals("g13369", in.getStringExtra("game_sid"));
			assertEquals(type, in.getIntExtra("item_type", 0));
		}
		assertEquals(2, frags(a, GameDetailActivity.RecordingEntryFragment.class).size());
	}

	@Test
	public void boxScoreShowsScoreTableAndBothTeamsPlayers() throws Exception {
		GameDetailActivity a = open("13369", "g13369");
		page(a, 5);
		List<String> rows = table((TableLayout) a.findViewById(R.id.box_score_table));
		// There are 21 rows: the quarter table's header and two team rows, then each team's name,
		// column header and players; the second team starts at row 12 and repeats row 4's header.
		assertEquals(21, rows.size());
		assertEquals(Arrays.asList("队名,第1节,第2节,第3节,第4节,全场", "凯尔特人,26,25,27,26,104", "热火,24,27,22,25,98", "凯尔特人",
				"球员,时间,得分,篮板,助攻,抢断,盖帽,投篮,三分,罚球,失误,犯规", "隆多,38,12,6,11,3,0,5-11,1-3,1-2,3,2"), rows.subList(0, 6));
		assertEquals(Arrays.asList("热火", rows.get(4), "韦德,39,25,5,6,2,1,10-21,1-3,4-5,4,2"), rows.subList(12, 15));
	}

	@Test
	public void boxScoreOfGameOpenedBySidOnlyOrWithoutDataShowsNoCrash() throws Exception {
		// Opened with id 0 and only the sid, the box score still fills all 21 rows.
		GameDetailActivity a = open("0", "g13369");
		page(a, 5);
		assertEquals(21, table((TableLayout) a.findViewById(R.id.box_score_table)).size());
		TableLayout none = new TableLayout(a);
		// Loading a game without box score data into a fresh table leaves one row holding the
		// empty message.
		new MatchDataLoader(a).load("13361", none);
		AppStartTest.run(a, 1500);
		assertEquals(Arrays.asList("暂时没有技术统计"), table(none));
	}
}
