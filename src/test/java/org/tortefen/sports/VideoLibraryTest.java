/*
 * Exercises watch history and downloads, each opened from the side menu through open, against the
 * local ApiServer. The history test plays one video partway, opens a second one from its detail
 * page, and then checks list order, the saved position, resume and the finished state. The
 * download test queues one served file and one missing file, runs DownloadService by hand, then
 * checks row states, playback of the stored file and clearing through SetupFragment. Later steps
 * in each test read what earlier steps wrote to storage and the database, so the order of steps
 * matters.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.File;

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
import org.tortefen.providers.DownloadManager;
import org.tortefen.providers.downloads.DownloadService;
import org.tortefen.sports.fragment.SetupFragment;
import org.tortefen.stubs.server.ApiServer;

/** Watch history and downloads, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
	/**
	 * Holds the ApiServer base URL, used both to build the media URLs and to compare against them.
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

	private static MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStartTest.run(main, 1500);
		return main;
	}

	private static <T extends Activity> T open(MainActivity main, int entry, Class<T> type) {
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.list_menu);
		// Only the menu's laid-out children are searched, for the text of the given string
		// resource, and every match is clicked. The activity is then built from the next started
		// intent.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (AppStartTest.text(menu.getChildAt(i)).contains(main.getString(entry))) {
				int pos = menu.getPositionForView(menu.getChildAt(i));
				menu.performItemClick(menu.getChildAt(i), pos, menu.getItemIdAtPosition(pos));
			}
		}
		return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static View row(Activity a, int i) {
		// Runs pending main-thread work first, so list updates are laid out before the child is
		// read.
		ShadowLooper.idleMainLooper();
		return ((ListView) a.findViewById(android.R.id.list)).getChildAt(i);
	}

	private static Intent tap(Activity a, int i) {
		((ListView) a.findViewById(android.R.id.list)).performItemClick(row(a, i), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void historyListsNewestFirstWithPositionsAndTapResumes() throws Exception {
		MainActivity main = main();
		VideoHistoryActivity h = open(main, R.string.menu_favor, VideoHistoryActivity.class);
		// With nothing watched yet, the list is empty and empty_txt shows.
		assertEquals(View.VISIBLE, h.findViewById(R.id.empty_txt).getVisibility());
		assertEquals("暂无观看记录", AppStartTest.text(h.findViewById(R.id.empty_txt)).trim());
		ActivityController<VideoViewPlayingActivity> c = Robolectric.buildActivity(VideoViewPlayingActivity.class,
				VideoPlayerTest.player(base + "/media/507.mp4?duration=8").putExtra("video_sid", "v507").putExtra("video_name", "英超本周十佳球")).setup();
		AppStartTest.run(c.get(), 4000);
		// The position is read after pause, which is when history must have stored it.
		int pos = VideoPlayerTest.vv(c.pause().get()).getCurrentPosition();
		// Opening v508 from its detail page adds a history entry with no position. Reading the
		// started intent here keeps it from being returned by a later open.
		VideoPageTest.detail("v508", null).findViewById(R.id.video_detail_play).performClick();
		shadowOf(main).getNextStartedActivity();
		h = open(main, R.string.menu_favor, VideoHistoryActivity.class);
		// opened, not finished: no position and no "已看完"
		assertEquals("NBA本周五佳扣篮\n\n", AppStartTest.text(row(h, 0)));
		// pos is formatted straight into the seconds field with %02d, so a pos of 3 reads "观看至
		// 00:03".
		assertEquals(String.format("英超本周十佳球\n观看至 00:%02d\n", pos), AppStartTest.text(row(h, 1)));
		Intent play = tap(h, 1);
		assertEquals(base + "/media/507.mp4?duration=8", play.getDataString());
		VideoViewPlayingActivity p = VideoPlayerTest.start(play, 1000);
		// Resuming shows the last-position toast, and playback continues from at least that point.
		assertEquals(String.format("上次观看到00分%02d秒", pos), ShadowToast.getTextOfLatestToast());
		assertTrue(VideoPlayerTest.vv(p).getCurrentPosition() >= pos);
		// played to its end, the player stays and the history reads it as finished
		AppStartTest.run(p, 6000);
		assertFalse(p.isFinishing());
		h = open(main, R.string.menu_favor, VideoHistoryActivity.class);
		assertEquals("英超本周十佳球\n已看完\n", AppStartTest.text(row(h, 0)));
	}

	@Test
	public void downloadFromDetailIsFetchedListedPlayedAndCleared() throws Exception {
		// The download button shows the queued toast and asks for DownloadService. A second
		// request, for a URL the server lacks, is queued directly through DownloadManager.
		VideoPageTest.detail("v507", null).findViewById(R.id.video_detail_download).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		DownloadManager.Request bad = new DownloadManager.Request(Uri.parse(base + "/gone.mp4")).setTitle("坏链接").setSid("v0");
		new DownloadManager(RuntimeEnvironment.getApplication()).enqueue(bad);
		MainActivity main = main();
		DownloadListActivity l = open(main, R.string.menu_download, DownloadListActivity.class);
		// The later-queued bad link is row 0, and the detail download waits at row 1. Tapping a
		// row that is not yet downloaded starts nothing and shows a toast.
		assertEquals("英超本周十佳球\n等待下载\n", AppStartTest.text(row(l, 1)));
		assertNull(tap(l, 1));
		assertEquals("下载完成后才能播放", ShadowToast.getTextOfLatestToast());
		// the host starts the service the app asked for
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		AppStartTest.run(l, 2000);
		assertEquals("坏链接\n下载失败\n", AppStartTest.text(row(l, 0)));
		assertEquals("英超本周十佳球\n下载完成\n", AppStartTest.text(row(l, 1)));
		File file = new File(Environment.getExternalStorageDirectory(), "tortefen/video/507.mp4");
		assertTrue(file.length() > 0);
		Intent play = tap(l, 1);
		// A finished row plays from its local file path.
		assertEquals(file.getPath(), play.getDataString());
		assertTrue(VideoPlayerTest.vv(VideoPlayerTest.start(play, 1000)).isPlaying());
		main.switchContent(new SetupFragment());
		ShadowLooper.idleMainLooper();
		// Clearing downloads from SetupFragment deletes the file and empties the list.
		main.findViewById(R.id.layout_clear_download).performClick();
		AppStartTest.run(l, 1500);
		assertFalse(file.exists());
		assertEquals(View.VISIBLE, l.findViewById(R.id.empty_txt).getVisibility());
	}
}
