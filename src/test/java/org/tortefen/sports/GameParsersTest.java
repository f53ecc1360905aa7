/*
 * Checks the app's JSON parsers for a game's pages against the local API server, which is started
 * once for the class. Each test builds a parser, calls parse with a URL and the application
 * context, and then reads the lists the parser holds. Paging is checked by taking an id from one
 * parsed page and putting it into the next request's URL, so each check depends on the one before
 * it.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;

import android.content.Context;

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

/** A game's text casts, comments, messages and box score against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class GameParsersTest {
	/**
	 * Robolectric's application context, passed to every parse call.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		// Runs once before any test, so the requests the parsers make in every test have a server
		// to answer them.
		ApiServer.start();
	}

	@Test
	public void textCastsPageByReportId() {
		// %d is the report_id cursor: 0 asks for the newest entries, and limit=3 caps the page at
		// three.
		String url = Config.BASE_URL + "/program/liveJsonForMobile?source=0&limit=3&report_id=%d&program_id=13301";
		CastJsonParser c = new CastJsonParser();
		c.parse(String.format(url, 0), ctx);
		assertEquals(3, c.getLiveCasts().size());
		LiveCast first = c.getLiveCasts().get(0);
		assertEquals(Arrays.asList(13301, 3, "解说", "恒大点球扳平 1:1"),
				Arrays.asList(first.getProgramId(), first.getReportId(), first.getPublisher(), first.getContent()));
		assertEquals("全场结束", c.getLiveCasts().get(2).getContent());
		ChatJsonParser older = new ChatJsonParser();
		// Puts the first entry's report id (3) back in as the cursor, so the next page holds the
		// entries before it: two of them, the last with report id 2.
		older.parse(String.format(url, first.getReportId()), ctx);
		assertEquals(2, older.getLiveCasts().size());
		assertEquals("国安主场迎战恒大", older.getLiveCasts().get(0).getContent());
		assertEquals(Integer.valueOf(2), older.getLiveCasts().get(1).getReportId());
	}

	@Test
	public void commentsPageByCommId() {
		String url = Config.BASE_URL + "/post/getPostsForMobile?item_sid=g13301&perPage=2";
		RichPostJsonParser r = new RichPostJsonParser();
		r.parse(url, ctx);
		List<GameRichPost> page = r.getPostList();
		assertEquals(2, page.size());
		assertEquals("同意，绝杀太精彩", page.get(0).getContent());
		// The first post quotes the second, so its getReply carries the second post's text.
		assertEquals("国安这场踢得真好", page.get(0).getReply().getContent());
		assertEquals("国安这场踢得真好", page.get(1).getContent());
		// a failed fetch leaves the list empty
		RichPostJsonParser failed = new RichPostJsonParser();
		// A path the server does not serve, so the fetch fails.
		failed.parse(Config.BASE_URL + "/post/none", ctx);
		assertTrue(failed.getPostList().isEmpty());
		CommentJsonParser c = new CommentJsonParser();
		// The same comments URL with the second post's id appended as comm_id; two comments come
		// back.
		c.parse(url + "&comm_id=" + page.get(1).getId(), ctx);
		assertEquals(2, c.getCommList().size());
		assertEquals(Arrays.asList("南粤小胖", "京城球迷"), Arrays.asList(c.getCommList().get(0).getName(), c.getCommList().get(1).getName()));
		assertEquals("国安威武！", c.getCommList().get(1).getContent());
		// The floor comes back as a text label, not as a number.
		assertEquals("1楼", c.getCommList().get(1).getFloor());
	}

	@Test
	public void messages() {
		MessageJsonParser m = new MessageJsonParser();
		m.parse(Config.BASE_URL + "/post/getMessagesForMobile?mid=device1", ctx);
		assertEquals(4, m.getPostList().size());
		// The first and last of the four messages point at different resource types, so both the
		// article fields and the program fields are checked.
		CommentMessage news = m.getPostList().get(0), game = m.getPostList().get(3);
		assertEquals("说得有道理", news.getContent());
		assertEquals("这篇分析不错", news.getReply().getContent());
		assertEquals(Arrays.asList("article", "n101", "绿军险胜热火 皮尔斯砍28分"), Arrays.asList(news.getResType(), news.getResSid(), news.getResName()));
		assertEquals(Arrays.asList("program", "g13301", "北京国安 vs 广州恒大"), Arrays.asList(game.getResType(), game.getResSid(), game.getResName()));
	}

	@Test
	public void boxScore() {
		MatchDataJsonParser p = new MatchDataJsonParser();
		p.parse(Config.BASE_URL + "/mobileApi/boxScore?id=13369", ctx);
		BasketballStatistic b = p.getBbStatic();
		// Row 0 is the header; each team row then gives its per-quarter points and the total, e.g.
		// 26+25+27+26 = 104.
		assertEquals(Arrays.asList("队名", "第1节", "第2节", "第3节", "第4节", "全场"), b.getMatchData().get(0));
		assertEquals(Arrays.asList("凯尔特人", "26", "25", "27", "26", "104"), b.getMatchData().get(1));
		assertEquals(Arrays.asList("热火", "24", "27", "22", "25", "98"), b.getMatchData().get(2));
		// Seven home players. Names and stat rows are read at the same index, so index 1 of each
		// describes the same player.
		assertEquals(7, b.getHteamPlayer().size());
		assertEquals("皮尔斯", b.getHteamPlayer().get(1));
		// Eleven stat strings; shooting columns come as made-attempted pairs such as 9-18.
		assertEquals(Arrays.asList("40", "28", "7", "4", "1", "0", "9-18", "4-8", "6-7", "2", "3"), b.getHteamPlayerData().get(1));
		assertEquals("哈斯勒姆", b.getVteamPlayer().get(6));
	}
}
