/*
 * Exercises the player activity under Robolectric with the stubs' BVideoView. That view plays only
 * reachable URLs, advances its position by SystemClock time and takes its length in seconds from a
 * "duration" query parameter (60 s otherwise, none for .m3u8). player() builds the intent, start()
 * creates the activity and gives it a set time through AppStartTest.run, and vv, text, click and
 * key reach its views. The tests cover progress and seeking, swipe gestures, switching resolution,
 * the side panel, falling back across sources, result codes, volume, brightness, the double-back
 * exit and ending the event handler thread.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.models.Tv;
import org.tortefen.stubs.server.ApiServer;

/** The player, on the replacement's media through the BVideoView stand-in (a URL's "duration" sets its length). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * Server root from ApiServer.start(), set once before the tests; the stub player checks each
	 * http URL on it with HEAD, then GET.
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
	 * The player intent carries url as data and a fixed title; tests add sid, sources, resolutions
	 * or recommendations on top.
	 */
	static Intent player(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class).setData(Uri.parse(url)).putExtra("video_name", "视频");
	}

	static VideoViewPlayingActivity start(Intent in, int ms) throws Exception {
		VideoViewPlayingActivity a = Robolectric.buildActivity(VideoViewPlayingActivity.class, in).setup().get();
		AppStartTest.run(a, ms);
		return a;
	}

	static BVideoView vv(Activity a) {
		return (BVideoView) a.findViewById(R.id.video_view);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Passes a real row view from the adapter, so a click listener that reads the clicked view
	 * gets one, and returns the adapter's item at pos so the test can check which entry was
	 * picked.
	 */
	private static Object click(Activity a, int list, int pos) {
		ListView l = (ListView) a.findViewById(list);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return l.getAdapter().getItem(pos);
	}

	/**
	 * Sends only a key-down straight to the activity; no key-up follows.
	 */
	private static void key(Activity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void playsFollowsClockPausesResumesAndSeeks() throws Exception {
		// Duration 120 makes the stub report 120 s, which becomes the bar's max. After 3000 ms,
		// preparing is done and at least 2 s have played; the time label shows the progress as
		// mm:ss, e.g. 5 gives 00:05.
		VideoViewPlayingActivity a = start(player(base + "/media/508.mp4?duration=120").putExtra("video_sid", "v508").putExtra("video_name", "NBA本周五佳扣篮"), 3000);
		assertTrue(vv(a).isPlaying());
		assertEquals("NBA本周五佳扣篮", text(a, R.id.play_title_info_name));
		SeekBar bar = (SeekBar) a.findViewById(R.id.media_progress);
		assertEquals(120, bar.getMax());
		assertTrue(bar.getProgress() >= 2);
		assertEquals(String.format("00:%02d", bar.getProgress()), text(a, R.id.time_current));
		// Pause stops the stub's clock, since position advances only while playing. Two seconds
		// later it is unchanged, and after the second click it moves on again.
		a.findViewById(R.id.play_btn).performClick();
		int paused = vv(a).getCurrentPosition();
		AppStartTest.run(a, 2000);
		assertFalse(vv(a).isPlaying());
		assertEquals(paused, vv(a).getCurrentPosition());
		a.findViewById(R.id.play_btn).performClick();
		AppStartTest.run(a, 2000);
		assertTrue(vv(a).getCurrentPosition() > paused);
		// The drag ends in onStopTrackingTouch, which seeks to the bar's progress: 60 gives
		// position 60 and 01:00.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(60);
		drag.onStopTrackingTouch(bar);
		assertEquals(60, vv(a).getCurrentPosition());
		assertEquals("01:00", text(a, R.id.time_current));
		// a 350 px swipe: (350 - 100) / 100 * 5 s ahead
		View area = a.findViewById(R.id.videoviewholder);
		long t = SystemClock.uptimeMillis();
		// Each row holds the action, x and ms after t; y stays at 100.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100, 0 }, { MotionEvent.ACTION_MOVE, 275, 20 }, { MotionEvent.ACTION_UP, 450, 40 } }) {
			area.dispatchTouchEvent(MotionEvent.obtain(t, t + e[2], e[0], e[1], 100, 0));
		}
		// The expected 70 fits whole steps: 350 - 100 = 250 px, and 250 / 100 gives 2 steps of 5
		// s, or 10 s past 60. The label pairs that with the 02:00 length.
		assertEquals(70, vv(a).getCurrentPosition());
		assertEquals("01:10 / 02:00", text(a, R.id.forward_time));
	}

	/** Touches the area with {x, ms} points: a down, moves, an up. */
	private static void touch(View area, int[][] pts) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pts.length; i++) {
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == pts.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			area.dispatchTouchEvent(MotionEvent.obtain(t, t + pts[i][1], act, pts[i][0], 100, 0));
		}
	}

	@Test
	public void shortFlickSeeksNothingSlowDragPreviewsAndNextTouchStartsAfresh() throws Exception {
		VideoViewPlayingActivity a = start(player(base + "/media/508.mp4?duration=120"), 3000);
		// Pausing first keeps the position fixed, so at can be compared after the gestures.
		a.findViewById(R.id.play_btn).performClick();
		int at = vv(a).getCurrentPosition();
		View area = a.findViewById(R.id.videoviewholder);
		// a quick 60 px flick to the right is under the 100 px threshold: nothing shown, no rewind
		touch(area, new int[][] { { 100, 0 }, { 130, 10 }, { 160, 20 } });
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.gest_controlbar).getVisibility());
		// a slow 300 px drag, held before lifting, previews (300 - 100) / 100 * 5 s ahead
		int[][] drag = new int[13][];
		// Eleven points 30 px apart every 100 ms cover 100 to 400 px in one second. The pointer
		// then rests until 1950 ms and lifts at 2000 ms, so the lift carries no speed.
		for (int i = 0; i < 11; i++) drag[i] = new int[] { 100 + 30 * i, 100 * i };
		drag[11] = new int[] { 400, 1950 };
		drag[12] = new int[] { 400, 2000 };
		touch(area, drag);
		// 300 px less the 100 px threshold gives 2 steps of 5 s, hence at + 10; the 00:%02d form
		// holds only while at + 10 is below 60.
		String preview = String.format("00:%02d / 02:00", at + 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.gest_controlbar).getVisibility());
		assertEquals(preview, text(a, R.id.forward_time));
		// Only the preview changes; the position stays where the pause left it.
		assertEquals(at, vv(a).getCurrentPosition());
		// a new touch that moves 30 px is no scroll
		touch(area, new int[][] { { 100, 0 }, { 130, 100 }, { 130, 1050 }, { 130, 1100 } });
		// The 30 px touch neither redraws nor clears the earlier preview.
		assertEquals(preview, text(a, R.id.forward_time));
	}

	@Test
	public void resolutionSwitchResumesFromPosition() throws Exception {
		// Both entries are the same media and differ only in duration, so the stub's length of 100
		// or 200 s shows which one plays.
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(base + "/media/507.mp4?duration=100", base + "/media/507.mp4?duration=200"));
		VideoViewPlayingActivity a = start(player(urls.get(0)).putExtra("video_sid", "v507").putStringArrayListExtra("resolution_urls", urls)
				.putStringArrayListExtra("resolution_names", new ArrayList<>(Arrays.asList("标清", "高清"))).putExtra("resolution_idx", 0), 3000);
		assertEquals("标清", text(a, R.id.btn_resolutionSelect));
		int pos = vv(a).getCurrentPosition();
		a.findViewById(R.id.btn_resolutionSelect).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Resolution_list_layout).getVisibility());
		click(a, R.id.resolution_list, 1);
		AppStartTest.run(a, 1500);
		// A length of 200 proves the second URL loaded, and a position not below pos shows it
		// resumed rather than restarting at 0.
		assertEquals(200, vv(a).getDuration());
		assertTrue(vv(a).isPlaying() && vv(a).getCurrentPosition() >= pos);
		assertEquals("高清", text(a, R.id.btn_resolutionSelect));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.Resolution_list_layout).getVisibility());
	}

	@Test
	public void sidePanelStepsLiveGroupsAndPlaysChannelOrRecommendedVideo() throws Exception {
		// The stub gives a live m3u8 URL no length; the side panel's channel groups load within
		// the 1500 ms run.
		VideoViewPlayingActivity a = start(player(base + "/live/cctv5.m3u8").putExtra("is_live", true), 500);
		a.findViewById(R.id.btn_episode_layout).performClick();
		AppStartTest.run(a, 1500);
		assertEquals("央视", text(a, R.id.channel_category));
		a.findViewById(R.id.next_channel).performClick();
		assertEquals("体育频道", text(a, R.id.channel_category));
		// From the second group, two steps back pass the first and reach 地方台, so stepping wraps;
		// two steps forward then return to the second group, whose first channel is picked.
		a.findViewById(R.id.before_channel).performClick();
		a.findViewById(R.id.before_channel).performClick();
		assertEquals("地方台", text(a, R.id.channel_category));
		a.findViewById(R.id.next_channel).performClick();
		a.findViewById(R.id.next_channel).performClick();
		assertEquals("广东体育", ((GameChannel) click(a, R.id.channellist, 0)).getName());
		AppStartTest.run(a, 1500);
		// only the channel's "video" links are sources
		assertEquals(1, ((ListView) a.findViewById(R.id.sourcelist)).getCount());
		// The title shows the name of that single source.
		assertEquals("备用", text(a, R.id.play_title_info_name));
		assertTrue(vv(a).isPlaying());
		// a live stream has no end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertTrue(vv(a).isPlaying());
		assertFalse(a.isFinishing());

		ArrayList<GameVideo> rec = new ArrayList<>();
		// The recommendation's URL sets 192 s, so the length checked after the click shows that
		// video is the one playing.
		rec.add(new GameVideo(504, "腾讯", 2, 21, "03:12", "皮尔斯28分集锦", "皮尔斯", base + "/media/504.mp4?duration=192", "video", "", 3100, ""));
		a = start(player(base + "/media/501.mp4").putExtra("recommend_videos", rec), 1500);
		a.findViewById(R.id.btn_episode_layout).performClick();
		assertEquals("推荐视频", text(a, R.id.channel_category));
		click(a, R.id.channellist, 0);
		AppStartTest.run(a, 1500);
		assertEquals("皮尔斯28分集锦", text(a, R.id.play_title_info_name));
		assertEquals(192, vv(a).getDuration());
	}

	@Test
	public void errorTriesNextSourceThenEndsWithMinusOneAndCompletionWithZero() throws Exception {
		ArrayList<GameTv> tvs = new ArrayList<>();
		// The first source is a missing file, so the stub reports an error and the player moves to
		// the next source: a match page fetched with an iPhone agent, whose "file" field the regex
		// captures.
		tvs.add(new GameTv("坏源", "video", base + "/gone.mp4", ""));
		tvs.add(new GameTv("手机直播", "match", base + "/tvpage/cctv5plus", "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X)", "\"file\":\"([^\"]+)\"", "", new Tv("手机直播", "webview", "")));
		VideoViewPlayingActivity a = start(player(base + "/gone.mp4").putExtra("source_list", tvs), 3000);
		assertEquals("手机直播", text(a, R.id.play_title_info_name));
		assertTrue(vv(a).isPlaying());
		// a "match" source without a pattern plays its backup and closes the loading dialog
		tvs.set(1, new GameTv("无规则", "match", base + "/tvpage/cctv5plus", "", "", "", new Tv("无规则", "video", base + "/media/506.mp4?duration=77")));
		a = start(player(base + "/gone.mp4").putExtra("source_list", tvs), 3000);
		// 77 s comes from the backup's URL, so the backup is what plays.
		assertEquals(77, vv(a).getDuration());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no source left to fall back to, the result is -1 while the activity stays open.
		a = start(player(base + "/gone.mp4"), 2000);
		assertFalse(a.isFinishing());
		assertEquals("-1", shadowOf(a).getResultIntent().getStringExtra("result"));
		// A 2 s media completes inside 4000 ms, which sets result 0 and finishes the activity.
		a = start(player(base + "/media/509.mp4?duration=2"), 4000);
		assertTrue(a.isFinishing());
		assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void volumeKeysBrightnessBarAndBackTwiceWithinTwoSeconds() throws Exception {
		VideoViewPlayingActivity a = start(player(base + "/media/505.mp4"), 0);
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		SeekBar vol = (SeekBar) a.findViewById(R.id.full_sound_seekbar);
		// Volume and bar start in step at 9. Each volume key moves by 3, so 9 goes to 12 and then
		// down twice to 6, with the bar following.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		vol.setProgress(9);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(12, vol.getProgress());
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.findViewById(R.id.btn_bright_layout).performClick();
		((SeekBar) a.findViewById(R.id.seekbar_bright)).setProgress(40);
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.5f, AppStartTest.prefs().getFloat("app_bri", 0), 0.001f);
		// The first back only warns. After 2500 ms the two-second window has passed, so the next
		// back again only warns, and a third back within the window finishes.
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出播放器", ShadowToast.getTextOfLatestToast());
		AppStartTest.run(a, 2500);
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());

		// closed while a play waits for the stream to end (as after a resume): its thread ends
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<VideoViewPlayingActivity> c = Robolectric.buildActivity(VideoViewPlayingActivity.class, player(base + "/media/505.mp4")).setup();
		AppStartTest.run(c.get(), 1000);
		AppStartTest.run(c.pause().resume().get(), 500);
		List<Thread> mine = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("event handler thread") && !before.contains(t)) mine.add(t);
		assertEquals(1, mine.size());
		c.pause().stop().destroy();
		mine.get(0).join(2000);
		assertFalse(mine.get(0).isAlive());
	}
}
