package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.tortefen.sports.fragment.ChannelFragment;
import org.tortefen.stubs.server.ApiServer;

/** Channels (side menu -> ChannelFragment -> ChannelDetailActivity) and how a TV link plays, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
	/**
	 * The base address returned by the API replacement; every expected link is built on it.
	 */
	private static final String BASE = ApiServer.start();

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	/**
	 * Builds the detail activity for one channel path and gives its list 1.5 s of clock to load.
	 */
	private static ChannelDetailActivity detail(String path) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class).putExtra("channel_path", path);
		ChannelDetailActivity a = Robolectric.buildActivity(ChannelDetailActivity.class, in).setup().get();
		AppStartTest.run(a, 1500);
		return a;
	}

	private static void tap(ListView l, int pos) {
		// The tapped row's position doubles as its id.
		l.performItemClick(l.getChildAt(pos), pos, pos);
	}

	/** Taps the TV and lets its background work run; returns what it started. */
	private static Intent play(ChannelDetailActivity a, int pos) throws Exception {
		tap(a.getListView(), pos);
		return AppStartTest.run(a, 1500);
	}

	@Test
	public void sideMenuChannelsListServedChannelsWhoseTvLinksPlay() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStartTest.run(main, 2000);
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.list_menu);
		View entry = null;
		// The channel entry is the visible menu row whose whole text is the label plus a newline;
		// its flat position then drives the click.
		for (int i = 0; i < menu.getChildCount() && entry == null; i++)
			if (AppStartTest.text(menu.getChildAt(i)).equals("频道\n")) entry = menu.getChildAt(i);
		int pos = menu.getPositionForView(entry);
		menu.performItemClick(entry, pos, menu.getItemIdAtPosition(pos));
		AppStartTest.run(main, 1500);
		ChannelFragment channels = main.getChannelFragment();
		assertTrue(channels.isResumed());
		ListView list = (ListView) channels.getView().findViewById(android.R.id.list);
		// Each channel renders its name and then its signal count as two text lines, in the served
		// order.
		assertEquals("CCTV5\n3个信号\nCCTV5+\n2个信号\n广东体育\n3个信号\n五星体育\n3个信号\nPPTV\n1个信号\n腾讯\n1个信号\n北京体育\n2个信号\n",
				AppStartTest.text(list));
		tap(list, 0);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("cctv5", in.getStringExtra("channel_path"));
		ChannelDetailActivity a = Robolectric.buildActivity(ChannelDetailActivity.class, in).setup().get();
		AppStartTest.run(a, 1500);
		assertEquals("频道详情", a.getTitle());
		assertEquals("高清直播\n网页直播\nSopCast\n", AppStartTest.text(a.getListView()));
		tap(a.getListView(), 0);
		ShadowActivity.IntentForResult p = shadowOf(a).getNextStartedActivityForResult();
		// The first row plays in the app: it is started for a result with request code 3, with the
		// stream address as data and the row label as video name.
		assertEquals(3, p.requestCode);
		assertEquals(VideoViewPlayingActivity.class.getName(), p.intent.getComponent().getClassName());
		assertEquals(BASE + "/live/cctv5.m3u8", p.intent.getDataString());
		assertEquals("高清直播", p.intent.getStringExtra("video_name"));
	}

	@Test
	public void linkWebviewAndMatchTvsOpenTheirTargets() throws Exception {
		ChannelDetailActivity a = detail("cctv5plus");
		tap(a.getListView(), 0);
		// A row that needs a fetch shows a loading dialog until the address arrives, and the
		// dialog is closed once the player starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent p = AppStartTest.run(a, 1500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(BASE + "/live/cctv5plus.m3u8", p.getDataString());
		Intent link = play(a, 1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(BASE + "/page/tv/cctv5plus", link.getDataString());
		Intent web = play(detail("cctv5"), 1);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(BASE + "/page/tv/cctv5", web.getStringExtra("url"));
		Intent backup = play(detail("wxty"), 1);
		assertEquals(WebViewActivity.class.getName(), backup.getComponent().getClassName());
		assertEquals(BASE + "/page/tv/wxty", backup.getStringExtra("url"));
		// no pattern: the backup video plays and the loading dialog closes
		a = detail("wxty");
		tap(a.getListView(), 2);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(BASE + "/live/wxty.m3u8", AppStartTest.run(a, 1500).getDataString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void streamTvPlaysTheFetchedAddressOrDismissesTheLoadingDialog() throws Exception {
		ChannelDetailActivity a = detail("gdty");
		tap(a.getListView(), 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		Intent p = AppStartTest.run(a, 1500);
		assertFalse(loading.isShowing());
		assertEquals(VideoViewPlayingActivity.class.getName(), p.getComponent().getClassName());
		assertEquals(BASE + "/live/gdty.m3u8", p.getDataString());
		// The third row's fetch yields nothing to play: no activity starts and the same dialog is
		// dismissed.
		tap(a.getListView(), 2);
		assertTrue(loading.isShowing());
		assertNull(AppStartTest.run(a, 1500));
		assertFalse(loading.isShowing());
	}

	@Test
	public void sopLinkOpensSopCastOrDownloadsItAndShowsTheGuide() throws Exception {
		// a download cut midway leaves no SopCast.apk, so the next tap downloads it again
		AppStartTest.prefs().edit().putString("sop_cast_url", BASE + "/download/SopCast_v2.apk?cut").commit();
		// With activity checking on, starting an intent that no app resolves fails, so the SopCast
		// link goes unhandled and the app asks to download SopCast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ChannelDetailActivity a = detail("cctv5");
		File apk = new File(Environment.getExternalStorageDirectory(), "subo/SopCast.apk");
		// The first pass downloads from the cut URL and leaves no file; the URL is then switched
		// to the full one, so the second pass writes the file.
		for (int i = 0; i < 2; i++) {
			tap(a.getListView(), 2);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("没有找到SopCast", shadowOf(ask).getTitle());
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppStartTest.run(a, 1500);
			assertEquals(i == 1, apk.exists());
			AppStartTest.prefs().edit().putString("sop_cast_url", BASE + "/download/SopCast_v2.apk").commit();
		}
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("stand-in /download/SopCast_v2.apk"));
		// After the download the guide replaces the main layout and the action bar is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.guide_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_main).getVisibility());
		assertFalse(a.getSupportActionBar().isShowing());
		Intent sop = installSopCast(a);
		tap(a.getListView(), 2);
		assertEquals(sop.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** SopCast is installed: it opens the served sop:// link. */
	static Intent installSopCast(Activity a) {
		Intent sop = new Intent(Intent.ACTION_VIEW, Uri.parse("sop://127.0.0.1:3912/10005"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.sopcast.android";
		app.activityInfo.name = "SopCastActivity";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(sop, app);
		return sop;
	}

	@Test
	public void playerFailureShowsPlayErrorSuccessAsksTheInterstitial() throws Exception {
		AppStartTest.prefs().edit().putBoolean("enable_pop_ad", true).putInt("pop_ad_rand", 100).commit();
		ChannelDetailActivity a = detail("pptv");
		tap(a.getListView(), 0);
		Intent p = shadowOf(a).getNextStartedActivity();
		// A result extra of -1 shows the play error dialog and leaves the last interstitial time
		// unset.
		shadowOf(a).receiveResult(p, Activity.RESULT_OK, new Intent().putExtra("result", "-1"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(a.getString(R.string.play_error_msg), shadowOf(error).getMessage());
		assertEquals(0, AppStartTest.prefs().getLong("last_pop_ad_time", 0));
		// A result of 0 stamps the time and asks for an interstitial, which without an ad service
		// only logs a line naming the activity and its listener.
		shadowOf(a).receiveResult(p, Activity.RESULT_OK, new Intent().putExtra("result", "0"));
		assertTrue(AppStartTest.prefs().getLong("last_pop_ad_time", 0) > 0);
		assertEquals("no ad service: no interstitial in ChannelDetailActivity, listener " + a,
				ShadowLog.getLogsForTag("AdsMogoInterstitial").get(0).msg);
	}
}
