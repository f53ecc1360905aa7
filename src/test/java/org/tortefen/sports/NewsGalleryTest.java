/*
 * Opens NewsDetailActivity and GalleryActivity with the extras their callers pass. It checks what
 * they show for a served item and for a sid the server does not know. Each helper builds the
 * activity from an intent and waits through AppStartTest.run before the test reads titles, texts
 * and visibility.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tortefen.stubs.server.ApiServer;

/** News detail and gallery against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsGalleryTest {

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	private static String text(BaseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private NewsDetailActivity news(String sid) throws Exception {
		// A count of 9 is passed in: a served article replaces it with its own count (3), and a
		// failed load keeps 9.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("news_sid", sid).putExtra("news_comm_count", 9);
		NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, in).setup().get();
		AppStartTest.run(a, 1500);
		return a;
	}

	private GalleryActivity gallery(String sid, String name) throws Exception {
		// The passed album name is replaced by the served title on success and kept when loading
		// fails.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("album_sid", sid).putExtra("album_name", name);
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, in).setup().get();
		AppStartTest.run(a, 1500);
		return a;
	}

	@Test
	public void newsShowsServedArticle() throws Exception {
		NewsDetailActivity a = news("n101");
		assertEquals(View.VISIBLE, a.findViewById(R.id.news_scroll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.news_progress).getVisibility());
		assertEquals("绿军险胜热火 皮尔斯砍28分", text(a, R.id.news_title));
		String meta = text(a, R.id.news_meta);
		// Only the prefix and suffix are compared because the middle is a time that depends on
		// when the test runs.
		assertTrue(meta, meta.startsWith("小编甲  新华网  ") && meta.endsWith("小时前"));
		assertEquals("凯尔特人主场104:98击败热火。皮尔斯全场28分7篮板，隆多12分11助攻。", text(a, R.id.news_content).trim());
		// The subtitle shows the served comment count, not the 9 passed in.
		assertEquals("3条评论", a.getSupportActionBar().getSubtitle());
	}

	@Test
	public void newsFailedLoadShowsMessageAndKeepsPassedCount() throws Exception {
		NewsDetailActivity a = news("n999");
		assertEquals(View.VISIBLE, a.findViewById(R.id.news_error).getVisibility());
		assertEquals(a.getString(R.string.detail_load_failed), text(a, R.id.news_error));
		assertEquals(View.GONE, a.findViewById(R.id.news_scroll).getVisibility());
		assertEquals("9条评论", a.getSupportActionBar().getSubtitle());
	}

	@Test
	public void galleryShowsServedAlbumPhotoByPhoto() throws Exception {
		GalleryActivity a = gallery("a201", "绿军vs热火");
		assertEquals("绿军险胜热火 精彩瞬间", a.getSupportActionBar().getTitle());
		assertEquals("2条评论", a.getSupportActionBar().getSubtitle());
		ViewPager pager = (ViewPager) a.findViewById(R.id.gallery_pager);
		// Three photos give three pages. The index label reads position/total and updates with the
		// description.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3 皮尔斯突破上篮", text(a, R.id.gallery_index) + " " + text(a, R.id.gallery_desc));
		// The labels are read right after setCurrentItem, so they must change without waiting on
		// the looper.
		pager.setCurrentItem(1);
		assertEquals("2/3 隆多妙传", text(a, R.id.gallery_index) + " " + text(a, R.id.gallery_desc));
		pager.setCurrentItem(2);
		assertEquals("3/3 赛后庆祝", text(a, R.id.gallery_index) + " " + text(a, R.id.gallery_desc));
	}

	@Test
	public void galleryFailedLoadKeepsPassedNameAndSaysNoPhotos() throws Exception {
		GalleryActivity a = gallery("a999", "某图集");
		assertEquals("某图集", a.getSupportActionBar().getTitle());
		assertEquals("0条评论", a.getSupportActionBar().getSubtitle());
		// No adapter is set when the album fails to load.
		assertNull(((ViewPager) a.findViewById(R.id.gallery_pager)).getAdapter());
		assertEquals("暂时没有图片", text(a, R.id.gallery_desc));
		assertEquals(View.GONE, a.findViewById(R.id.gallery_progress).getVisibility());
	}
}
