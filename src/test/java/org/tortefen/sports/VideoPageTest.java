/*
 * Drives the video detail screen and the web video page under Robolectric against the local
 * ApiServer. The server is started once for the class, and Launch.wifi() runs before each test.
 * detail() and page() build the two activities from intents. browse() then acts as the browser for
 * a page activity: it fetches what the WebView last loaded, reports every src it finds, marks the
 * page finished and, when the activity has injected a playVideo call, hands it the first video
 * source. The tests check what the activities then start, return, show or store, including watch
 * history rows and DownloadManager entries.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.tortefen.providers.DownloadManager;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.stubs.server.ApiServer;

/** The web video page (the test plays the browser's part) and the video detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
	/**
	 * iPhone agent passed as the page's ua extra; the web page test checks that the WebView takes
	 * it unchanged.
	 */
	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X)";
	/**
	 * Server root, set once by server() before any test; every media and page URL below is built
	 * on it, e.g. base + "/media/501.mp4".
	 */
	private static String base;

	@BeforeClass
	public static void server() {
		base = ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	/**
	 * With a null url no data URI is set; otherwise url becomes the intent's data. The activity is
	 * given 1500 ms through AppStartTest.run before it is returned.
	 */
	static VideoDetailActivity detail(String sid, String url) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("video_sid", sid);
		VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, url == null ? in : in.setData(Uri.parse(url))).setup().get();
		AppStartTest.run(a, 1500);
		return a;
	}

	/**
	 * The pattern extra is a regex for URLs ending in .flv, which is what lets the live page's
	 * /live/cctv5.flv resource be picked up. A null ua goes in as a null extra, and the download
	 * test shows the agent then contains Android.
	 */
	private static VideoWebpageActivity page(String url, String ua, boolean live) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoWebpageActivity.class).putExtra("url", url).putExtra("vname", "页面视频")
				.putExtra("ua", ua).putExtra("isLive", live).putExtra("pattern", "\\.flv$");
		return Robolectric.buildActivity(VideoWebpageActivity.class, in).setup().get();
	}

	/** The browser's part: fetches the loaded page with the set agent, reports each src it loads, the finished progress and, to the injected script, the first video's source. */
	static void browse(VideoWebpageActivity a) throws Exception {
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(web);
		// The page is fetched here because the shadow WebView loads no network content; the
		// request carries the agent the activity set, as a browser's would.
		HttpURLConnection c = (HttpURLConnection) new URL(sw.getLastLoadedUrl()).openConnection();
		c.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
		String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), video = null;
		// Matches only tags written as <tag src="...">, with src first after a single space and in
		// double quotes; for <video src="X"> group 1 is video and group 2 is X.
		Matcher m = Pattern.compile("<(\\w+) src=\"([^\"]+)\"").matcher(page);
		while (m.find()) {
			sw.getWebViewClient().onLoadResource(web, m.group(2));
			// Keeps the first video tag's src. Later video tags and all other tags are still
			// reported as loaded resources but never replace it.
			video = video == null && m.group(1).equals("video") ? m.group(2) : video;
		}
		// Reported after every resource, so a script the activity loads when the page finishes is
		// by then the last loaded URL, which the next check reads.
		sw.getWebChromeClient().onProgressChanged(web, 100);
		// The source reaches the injectedObject interface only when a video tag was found and the
		// activity's last load holds the playVideo call; otherwise the script path gets nothing.
		if (video != null && sw.getLastLoadedUrl().contains("injectedObject.playVideo")) {
			((VideoWebpageActivity.JsObject) sw.getJavascriptInterface("injectedObject")).playVideo(video);
		}
	}

	/**
	 * A GameVideo gives its name and any other item gives its toString in brackets, so each source
	 * header reads like [腾讯] ahead of the videos under it.
	 */
	private static List<String> rows(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.video_detail_list);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			r.add(o instanceof GameVideo ? ((GameVideo) o).getName() : "[" + o + "]");
		}
		return r;
	}

	@Test
	public void detailShowsRelatedPlaysWithSourcesAndRecordsHistory() throws Exception {
		VideoDetailActivity a = detail("v501", base + "/media/501.mp4");
		assertEquals("凯尔特人vs热火 全场录像 第一节", AppStartTest.text(a.findViewById(R.id.video_detail_name)).trim());
		// plays count as views, so other tests' plays may add to the 1200
		assertTrue(AppStartTest.text(a.findViewById(R.id.video_detail_info)).matches("28:10 · 腾讯 · 1[2-9]\\d\\d次播放\n"));
		// The other plays of the same game are grouped under their source headers; v501 itself is
		// left out, while its highlight appears under its own header.
		assertEquals("[[腾讯], 凯尔特人vs热火 全场录像 第二节, [CCTV5], 凯尔特人vs热火 央视全场, [集锦], 皮尔斯28分集锦]", rows(a).toString());
		a.findViewById(R.id.video_detail_play).performClick();
		// Play starts the player with the clicked video as data and all of the game's sources;
		// v501 is the first of those three, hence source_list_init_pos 0.
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(base + "/media/501.mp4", play.getDataString());
		assertEquals("v501", play.getStringExtra("video_sid"));
		List<String> sources = new ArrayList<>();
		for (GameTv tv : (List<GameTv>) play.getSerializableExtra("source_list")) sources.add(tv.getName());
		assertEquals("[腾讯 第一节, 腾讯 第二节, CCTV5 央视]", sources.toString());
		assertEquals(0, play.getIntExtra("source_list_init_pos", -1));
		assertEquals("皮尔斯28分集锦", ((List<GameVideo>) play.getSerializableExtra("recommend_videos")).get(0).getName());
		// Starting play wrote a watch_history row keyed by sid, and its url column must equal the
		// data URI the player got.
		Cursor c = new GameDbHandler(a).getReadableDatabase().rawQuery("SELECT name, url FROM watch_history WHERE sid = ?", new String[] { "v501" });
		assertTrue(c.moveToFirst());
		assertEquals(play.getDataString(), c.getString(1));
		c.close();
	}

	@Test
	public void highlightPlaysAloneRelatedRowOpensItsDetailUnknownShowsEmpty() throws Exception {
		VideoDetailActivity a = detail("v504", null);
		// For the highlight v504, all three full-game plays are listed and no highlight header
		// appears.
		assertEquals("[[腾讯], 凯尔特人vs热火 全场录像 第一节, 凯尔特人vs热火 全场录像 第二节, [CCTV5], 凯尔特人vs热火 央视全场]", rows(a).toString());
		a.findViewById(R.id.video_detail_play).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(base + "/media/504.mp4", play.getDataString());
		// A highlight plays alone, so the player intent carries no source list.
		assertFalse(play.hasExtra("source_list"));
		ListView l = (ListView) a.findViewById(R.id.video_detail_list);
		// Positions count the headers too: the first header is 0, its two plays are 1 and 2,
		// [CCTV5] is 3, so 4 is the CCTV5 full game, whose detail then shows that name.
		l.performItemClick(null, 4, 4);
		VideoDetailActivity next = detail(shadowOf(a).getNextStartedActivity().getStringExtra("video_sid"), null);
		assertEquals("凯尔特人vs热火 央视全场", AppStartTest.text(next.findViewById(R.id.video_detail_name)).trim());

		// related only to itself: the empty message, playable; unknown to the server: nothing to play
		VideoDetailActivity alone = detail("v507", null);
		assertEquals(View.VISIBLE, alone.findViewById(R.id.video_detail_empty).getVisibility());
		assertTrue(alone.findViewById(R.id.video_detail_play).isEnabled());
		VideoDetailActivity none = detail("v999", null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.video_detail_empty).getVisibility());
		assertFalse(none.findViewById(R.id.video_detail_play).isEnabled());
	}

	@Test
	public void pageVideoDownloadTakesJsonpLocation() throws Exception {
		VideoDetailActivity a = detail("v511", null);
		// Download starts the page activity with is_download set; the test builds that activity
		// from the very intent detail started, so the extras match.
		a.findViewById(R.id.video_detail_download).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertTrue(in.getBooleanExtra("is_download", false));
		VideoWebpageActivity w = Robolectric.buildActivity(VideoWebpageActivity.class, in).setup().get();
		WebView web = (WebView) w.findViewById(R.id.webview);
		assertEquals(base + "/page/vod/511", shadowOf(web).getLastLoadedUrl());
		// Without a ua extra, the page keeps an Android agent.
		assertTrue(web.getSettings().getUserAgentString().contains("Android"));
		browse(w);
		// The page finishes only after the run that follows browsing, and its result holds the
		// video tag's URL as download_link.
		AppStartTest.run(w, 1500);
		assertTrue(w.isFinishing());
		Intent result = shadowOf(w).getResultIntent();
		assertEquals(base + "/media/511.mp4", result.getStringExtra("download_link"));
		// Handing the result back to detail shows a toast and adds the link to DownloadManager,
		// where the first row's COLUMN_URI holds it.
		shadowOf(a).receiveResult(in, Activity.RESULT_OK, result);
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		Cursor c = new DownloadManager(a).query(new DownloadManager.Query());
		assertTrue(c.moveToFirst());
		assertEquals(base + "/media/511.mp4", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
		c.close();
	}

	@Test
	public void videoTagPlaysOrReturnsUrlPatternPlaysLiveBackGoesBackFirst() throws Exception {
		// With the iPhone agent and isLive false, the found video URL comes back as vUrl and the
		// page finishes; with isLive true, the same URL instead starts another activity as its
		// data.
		VideoWebpageActivity w = page(base + "/page/vod/511", IPHONE, false);
		assertEquals(IPHONE, ((WebView) w.findViewById(R.id.webview)).getSettings().getUserAgentString());
		browse(w);
		assertEquals(base + "/media/511.mp4", shadowOf(w).getResultIntent().getStringExtra("vUrl"));
		assertTrue(w.isFinishing());
		w = page(base + "/page/vod/511", IPHONE, true);
		browse(w);
		assertEquals(base + "/media/511.mp4", shadowOf(w).getNextStartedActivity().getDataString());

		w = page(base + "/page/live/cctv5", null, true);
		WebView web = (WebView) w.findViewById(R.id.webview);
		// Two history entries let the WebView go back, so the back key calls goBack once and the
		// page stays open.
		shadowOf(web).pushEntryToHistory(base + "/page/live/cctv5");
		shadowOf(web).pushEntryToHistory(base + "/page/tv/cctv5");
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(w.isFinishing());
		// The live page's /live/cctv5.flv resource matches the .flv pattern, so the player starts
		// on it with is_live set and the page finishes.
		browse(w);
		Intent live = shadowOf(w).getNextStartedActivity();
		assertEquals(base + "/live/cctv5.flv", live.getDataString());
		assertTrue(live.getBooleanExtra("is_live", false));
		assertTrue(w.isFinishing());

		// An unknown vod page offers no video. After 1000 ms a toast appears, and with no history
		// the back key finishes the page.
		w = page(base + "/page/vod/999", null, false);
		browse(w);
		AppStartTest.run(w, 1000);
		assertEquals("网络貌似不给力哦", ShadowToast.getTextOfLatestToast());
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());

		// opened from a notification: back with no page history goes to the main screen
		w = Robolectric.buildActivity(VideoWebpageActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoWebpageActivity.class)
				.putExtra("url", base + "/page/vod/511").putExtra("is_notification", true)).setup().get();
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}
}
