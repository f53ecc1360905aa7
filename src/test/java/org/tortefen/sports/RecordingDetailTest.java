/*
 * Drives RecordingDetailActivity against the local ApiServer. The tests check what its two tabs
 * list, what tapping a row starts, how item_type narrows the pager to one tab, and which toast
 * each failure path shows. Every test builds the activity through open, which lets
 * AppStartTest.run process pending work so the answers land before the assertions. The tab and
 * rows helpers find a tab fragment by class and flatten its list to text.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.fragment.MatchVideoFragment;
import org.tortefen.sports.fragment.RecordingDetailFragment;
import org.tortefen.stubs.server.ApiServer;

/** A game's recordings and highlights (RecordingDetailActivity) against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class RecordingDetailTest {

	@BeforeClass
	public static void server() {
		// Besides starting the server, the call's return value is used later as the base of the
		// expected play URL.
		ApiServer.start();
	}

	@Before
	public void wifi() {
		// Runs before every test, ahead of any activity being built.
		Launch.wifi();
	}

	/**
	 * sid selects the game the server answers for. A non-null type is sent as item_type; null
	 * leaves the extra out, and then the activity shows both tabs, as the first test asserts.
	 */
	private static RecordingDetailActivity open(String sid, Integer type) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RecordingDetailActivity.class)
				.putExtra("game_id", "13369").putExtra("game_sid", sid).putExtra("game_name", "凯尔特人 vs 热火");
		if (type != null)
			in.putExtra("item_type", type.intValue());
		RecordingDetailActivity a = Robolectric.buildActivity(RecordingDetailActivity.class, in).setup().get();
		AppStartTest.run(a, 1500);
		return a;
	}

	private static ListFragment tab(RecordingDetailActivity a, Class<?> cls) {
		// Returns the first attached fragment that is an instance of cls, or null when none is.
		// The cast assumes the match is a ListFragment.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return (ListFragment) f;
		return null;
	}

	/** The list's titles and lengths (play counts change as other tests play videos). */
	private static String rows(ListFragment f) {
		// The regex removes each play count together with its two leading spaces. trim then drops
		// the whitespace left at the ends.
		return AppStartTest.text(f.getListView()).replaceAll("  \\d+次播放", "").trim();
	}

	@Test
	public void gameRecordingsAndHighlightsListAndPlay() throws Exception {
		RecordingDetailActivity a = open("g13369", null);
		assertEquals("凯尔特人 vs 热火", a.getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, a.findViewById(R.id.status_indicator).getVisibility());
		// The indicator's text holds both tab titles, each padded with spaces and followed by a
		// newline.
		assertEquals(" 录像 \n 集锦 \n", AppStartTest.text(a.findViewById(R.id.status_indicator)));
		ListFragment rec = tab(a, RecordingDetailFragment.class);
		assertEquals("腾讯\n凯尔特人vs热火 全场录像 第一节\n28:10\n凯尔特人vs热火 全场录像 第二节\n27:45\nCCTV5\n凯尔特人vs热火 央视全场\n02:10:00",
				rows(rec));
		assertEquals("皮尔斯28分集锦\n03:12", rows(tab(a, MatchVideoFragment.class)));
		ListView l = rec.getListView();
		// Position 2 is the second item under the first source header, because rows run header,
		// item, item, header, item. The started player therefore gets 502.mp4 and that item's
		// title.
		l.performItemClick(l.getChildAt(2), 2, 2);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(ApiServer.start() + "/media/502.mp4", play.getDataString());
		assertEquals("凯尔特人vs热火 全场录像 第二节", play.getStringExtra("video_name"));

		// re-created (as on rotation): the restored tabs get the answer too
		ActivityController<RecordingDetailActivity> c = Robolectric.buildActivity(RecordingDetailActivity.class, a.getIntent()).setup().recreate();
		AppStartTest.run(c.get(), 1500);
		// rec still belongs to the first activity, so its rows serve as the expected value.
		assertEquals(rows(rec), rows(tab(c.get(), RecordingDetailFragment.class)));
		assertEquals("皮尔斯28分集锦\n03:12", rows(tab(c.get(), MatchVideoFragment.class)));
	}

	@Test
	public void itemTypeOneOrTwoShowsOnlyItsTabWithoutIndicator() throws Exception {
		String[] titles = { " 录像 ", " 集锦 " };
		Class<?>[] tabs = { RecordingDetailFragment.class, MatchVideoFragment.class };
		// Type 1 keeps only the recording tab and type 2 only the highlights tab. tabs[2 - type]
		// picks the other class, which must not be attached at all.
		for (int type = 1; type <= 2; type++) {
			RecordingDetailActivity a = open("g13301", type);
			ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
			assertEquals(View.GONE, a.findViewById(R.id.status_indicator).getVisibility());
			assertEquals(1, pager.getAdapter().getCount());
			assertEquals(titles[type - 1], pager.getAdapter().getPageTitle(0));
			assertNull(tab(a, tabs[2 - type]));
			assertTrue(rows(tab(a, tabs[type - 1])).contains(type == 1 ? "国安vs恒大 全场录像" : "国安2:1恒大 全场进球"));
		}
	}

	@Test
	public void malformedAnswerAndFailedRequestShowTheirToasts() throws Exception {
		// The jsonp parameter drives the malformed-answer case: the debugging toast shows,
		// detail_layout stays visible and the recording list stays empty.
		RecordingDetailActivity a = open("g13369&jsonp=cb", null);
		assertEquals("直播吧小编们正在紧张的调试，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_layout).getVisibility());
		assertEquals("", rows(tab(a, RecordingDetailFragment.class)));
		// An unknown sid makes the request fail, which gives the network toast instead.
		open("g99999", null);
		assertEquals("网络貌似不给力哦", ShadowToast.getTextOfLatestToast());
	}
}
