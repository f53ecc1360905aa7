/*
 * Checks the JSON parsers for channels, related videos, news, articles, albums and photos. Each
 * one is pointed at a URL on the local API server, and the test asserts on the objects it builds.
 * Every check makes a fresh parser, calls parse with a URL and the Robolectric application
 * context, and then reads its getters. The one exception is the news list, where a single parser
 * is fed two pages in turn.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tortefen.sports.models.*;
import org.tortefen.sports.parser.*;
import org.tortefen.sports.utils.Config;
import org.tortefen.stubs.server.ApiServer;

/** Channel, video, news and photo parsers against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class MediaParsersTest {
	/**
	 * Application context handed to every parse call; JUnit builds a new test instance per test,
	 * so each test gets it afresh.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		// Runs once before any test of the class, so the server is listening before the first
		// parser fetches.
		ApiServer.start();
	}

	@Test
	public void channels() {
		ChannelJsonParser c = new ChannelJsonParser();
		// ChannelJsonParser and ChannelGroupJsonParser read the same CHANNEL_URL. The first yields
		// a flat list of seven channels; the second, below, yields three groups over that answer.
		c.parse(Config.CHANNEL_URL, ctx);
		assertEquals(7, c.getmChannels().size());
		GameTv hd = c.getmChannels().get(0).getTvList().get(0);
		// Name, type and url are compared as one list, so a mismatch in any of them shows all
		// three in one failure message.
		assertEquals(Arrays.asList("高清直播", "video", Config.BASE_URL + "/live/cctv5.m3u8"), Arrays.asList(hd.getName(), hd.getType(), hd.getUrl()));
		ChannelGroupJsonParser g = new ChannelGroupJsonParser();
		g.parse(Config.CHANNEL_URL, ctx);
		assertEquals(3, g.getChannelGroups().size());
		ChannelTvGroup cctv = g.getChannelGroups().get(0);
		assertEquals("央视", cctv.getTypeDesc());
		assertEquals(4, g.getChannelGroups().get(1).getChannels().size());
		// The second channel of the first group is used here because its first TV entry is of type
		// match and carries a user agent and a backup link.
		GameTv match = cctv.getChannels().get(1).getTvList().get(0);
		assertEquals("match", match.getType());
		assertTrue(match.getUa().contains("iPhone"));
		assertEquals(Config.BASE_URL + "/page/tv/cctv5plus", match.getBackup().getLink());
		ChannerlTvJsonParser t = new ChannerlTvJsonParser();
		// The game sid is appended directly to CHANNEL_TV_URL, so the constant must end exactly
		// where the sid belongs.
		t.parse(Config.CHANNEL_TV_URL + "g13301", ctx);
		List<String> names = new ArrayList<>();
		for (GameTv tv : t.getmTvs()) names.add(tv.getName());
		// Comparing an ordered list also checks that the parser keeps the server's order of TV
		// entries.
		assertEquals(Arrays.asList("CCTV5 高清直播", "CCTV5 网页直播", "CCTV5 SopCast", "PPTV 直播"), names);
	}

	@Test
	public void recordingVideos() {
		RelatedVideoJsonParser v = new RelatedVideoJsonParser();
		// Related videos come grouped by source. The first group's first two items are checked by
		// bname and the second group's first item by its id, 503.
		v.parse(Config.RECORDING_DETAIL_URL + "g13369", ctx);
		assertEquals(2, v.getVideoGroups().size());
		GameVideoGroup qq = v.getVideoGroups().get(0);
		assertEquals("腾讯", qq.getSource());
		assertEquals(Arrays.asList("第一节", "第二节"), Arrays.asList(qq.getVideos().get(0).getBname(), qq.getVideos().get(1).getBname()));
		assertEquals(Integer.valueOf(503), v.getVideoGroups().get(1).getVideos().get(0).getId());
		// Highlights are held in a list apart from the source groups; here it has one item with
		// its own mobile URL and league.
		GameVideo hl = v.getHighlightGroup().get(0);
		assertEquals(1, v.getHighlightGroup().size());
		assertEquals("皮尔斯28分集锦", hl.getName());
		assertEquals(Config.BASE_URL + "/media/504.mp4", hl.getMobileUrl());
		assertEquals(Integer.valueOf(21), hl.getLeague());
		// an unknown game: the fetch fails and both lists stay empty
		v = new RelatedVideoJsonParser();
		v.parse(Config.RECORDING_DETAIL_URL + "g99999", ctx);
		assertTrue(v.getVideoGroups().isEmpty() && v.getHighlightGroup().isEmpty());
	}

	@Test
	public void newsAndPhotos() {
		String list = Config.BASE_URL + "/mobileApi/news/?category=&limit=2&start=";
		ArticleJsonParser a = new ArticleJsonParser();
		// The same parser is fed start=0 and then start=2 with limit 2, and it appends. The list
		// therefore reads n104, n103 from the first page, then n101, n102 from the second.
		a.parse(list + 0, ctx);
		a.parse(list + 2, ctx);
		List<String> sids = new ArrayList<>();
		for (GameNews n : a.getNewslist()) sids.add(n.getSid());
		assertEquals(Arrays.asList("n104", "n103", "n101", "n102"), sids);
		// Index 2 is n101, the first item of the second page, whose comment count is 3.
		assertEquals(Integer.valueOf(3), a.getNewslist().get(2).getCommCount());
		ArticleDetailJsonParser d = new ArticleDetailJsonParser();
		d.parse(Config.BASE_URL + "/mobileApi/article?sid=n102", ctx);
		assertEquals(Arrays.asList("国安绝杀恒大 主场三连胜", "小编乙", "北京晚报"),
				Arrays.asList(d.getNewsDetail().getTitle(), d.getNewsDetail().getAuthor(), d.getNewsDetail().getSource()));
		AlbumJsonParser al = new AlbumJsonParser();
		// The basketball album list holds a single album, and its first-image description comes
		// from that album's first photo entry.
		al.parse(Config.BASE_URL + "/mobileApi/albums/?category=basketball&start=0&limit=20", ctx);
		assertEquals(1, al.getPhotolist().size());
		assertEquals("a201", al.getPhotolist().get(0).getSid());
		assertEquals("皮尔斯突破上篮", al.getPhotolist().get(0).getFirstImgDesc());
		PhotoJsonParser p = new PhotoJsonParser();
		// The album name and the photo list come out of the same response for album a202.
		p.parse(Config.BASE_URL + "/mobileApi/photos?sid=a202", ctx);
		assertEquals("国安绝杀恒大 球迷狂欢", p.getAlbumName());
		assertEquals(2, p.getPhotolist().size());
		SportPhoto last = p.getPhotolist().get(1);
		// Width and height are boxed Integers, so Arrays.asList equality against the int literals
		// 640 and 360 compares them by value.
		assertEquals(Arrays.asList("工体看台", 640, 360), Arrays.asList(last.getDescription(), last.getWidth(), last.getHeight()));
	}
}
