/*
 * Calls each parser's parse(url, ctx) directly against the local ApiServer and asserts on the
 * models it fills, with no activity involved. Expected schedule days are computed from
 * LocalDate.now, so the server's date-relative data can be compared on any run day. A parser is
 * reused across calls in the first test, which also checks that each later parse replaces the
 * earlier list rather than appending to it. JSONParser is probed last for its null result on
 * several kinds of failed fetch.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;

import android.content.Context;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

/** Schedule, recommend, nav and category parsers against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleParsersTest {
	/**
	 * Robolectric's application context, passed to every parse call.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	/**
	 * Maps each program to its ymd string, keeping list order, so a page of days compares as one
	 * list.
	 */
	static List<String> ymds(List<SimpleProgram> ps) {
		List<String> r = new ArrayList<>();
		for (SimpleProgram p : ps) r.add(p.getYmd());
		return r;
	}

	@Test
	public void programsPageByDate() {
		LocalDate today = LocalDate.now();
		ProgramJsonParser p = new ProgramJsonParser();
		p.parse(Config.CATEGORY_URL + "epl", ctx);
		// With today as D, the default page must read D, D+1, D+3, and D must be marked as the
		// current day.
		assertEquals(Arrays.asList("" + today, "" + today.plusDays(1), "" + today.plusDays(3)), ymds(p.getPrograms()));
		assertTrue(p.getPrograms().get(0).isCurrent());
		SimpleGame g = p.getPrograms().get(0).getGames().get(0);
		assertEquals("g13312", g.getSid());
		assertEquals("阿森纳 vs 利物浦", g.getName());
		assertEquals("利物浦", g.getAwayName());
		assertEquals(Arrays.asList("PPTV", "五星体育"), g.getMobileTvs());
		// The newer action with today's date drops today and keeps only the later days. The older
		// action on the VS URL gives only D-2.
		p.parse(Config.CATEGORY_URL + "epl/action/newer/date/" + today, ctx);
		assertEquals(Arrays.asList("" + today.plusDays(1), "" + today.plusDays(3)), ymds(p.getPrograms()));
		p.parse(Config.VS_CATEGORY_URL + "epl/action/older/date/" + today, ctx);
		assertEquals(Arrays.asList("" + today.minusDays(2)), ymds(p.getPrograms()));
		assertEquals("曼联 vs 切尔西", p.getPrograms().get(0).getGames().get(0).getName());
	}

	@Test
	public void recommendColumns() {
		RecommendColumnParser r = new RecommendColumnParser();
		r.parse(Config.BASE_URL + "/mobileApi/recommends/category/csl", ctx);
		// Two columns come back. The first column's touch event points at a match by sid; the
		// second is of image type.
		assertEquals(2, r.getRecommendColumns().size());
		RecommendColumn c = r.getRecommendColumns().get(0);
		assertEquals("恒大vs上港 正在直播", c.getTitle());
		assertEquals("match", c.getTouchEvent().getType());
		assertEquals("g13303", c.getTouchEvent().getDetailSid());
		assertEquals("image", r.getRecommendColumns().get(1).getTouchEvent().getType());
		SportJsonParser s = new SportJsonParser();
		s.parse(Config.BASE_URL + "/mobileApi/sport/category/nba", ctx);
		// One answer fills three things: category groups, a program list and recommend columns,
		// and each is checked below.
		assertEquals(3, s.getGsc().size());
		assertEquals("篮球", s.getGsc().get(1).getMainCat().getName());
		assertEquals("cba", s.getGsc().get(1).getSubCat().get(1).getPath());
		assertEquals("g13369", s.getsProgramList().get(0).getGames().get(0).getSid());
		assertEquals(Arrays.asList("皮尔斯28分集锦", "绿军险胜热火", "凯尔特人vs热火 全场录像"),
				Arrays.asList(s.getRecommendColumns().get(0).getTitle(), s.getRecommendColumns().get(1).getTitle(), s.getRecommendColumns().get(2).getTitle()));
		assertEquals("录像集锦", s.getRecommendColumns().get(2).getDesc());
	}

	@Test
	public void navs() {
		SportNavJsonParser s = new SportNavJsonParser();
		s.parse(Config.INIT_NAV_URL + "category/nba", ctx);
		List<String> types = new ArrayList<>();
		// Collects navType in list order. Seven entries are expected, and index 6 is the webview
		// tab, whose navUrl is built on BASE_URL.
		for (HashMap<String, String> n : s.getNavs()) types.add(n.get("navType"));
		assertEquals(Arrays.asList("matches", "vsmatch", "videos", "recordings", "photos", "news", "webview"), types);
		assertEquals("积分榜", s.getNavs().get(6).get("navName"));
		assertEquals(Config.BASE_URL + "/page/standings/nba", s.getNavs().get(6).get("navUrl"));
		NavJsonParser g = new NavJsonParser();
		g.parse(Config.BASE_URL + "/mobileApi/gameNav?sid=g13301", ctx);
		// The per-game nav for g13301 gives three items, in this order.
		assertEquals(Arrays.asList("tvs", "recording", "highlights"), g.getNavItems());
	}

	@Test
	public void categoriesAndSearch() {
		UnitedNavJsonParser u = new UnitedNavJsonParser();
		u.parse(Config.NEW_NAV_URL, ctx);
		assertEquals(3, u.getNavItems().size());
		GameNewNav foot = u.getNavItems().get(0);
		assertEquals("football", foot.getPath());
		// Children are maps keyed by "path", and the football entry's third child is "More".
		assertEquals(Arrays.asList("epl", "More"), Arrays.asList(foot.getChildren().get(1).get("path"), foot.getChildren().get(2).get("path")));
		assertEquals(1, u.getNavItems().get(2).getChildren().size());
		CategoryJsonParser c = new CategoryJsonParser();
		c.parse(Config.BASE_URL + "/mobileApi/categories", ctx);
		GameCategory bb = c.getCategoryList().get(1);
		assertEquals("Basketball", bb.getEname());
		assertEquals("NBA", bb.getChildren().get(0).getCategory());
		KeywordJsonParser k = new KeywordJsonParser();
		k.parse(Config.BASE_URL + "/mobileApi/tags/category/nba", ctx);
		assertEquals("凯尔特人", k.getKeywords().get(0).get("name"));
		// Keyword values are held as strings, so the count compares as "4" rather than as a
		// number.
		assertEquals("4", k.getKeywords().get(0).get("count"));
		assertEquals("热火", k.getKeywords().get(1).get("name"));
	}

	@Test
	public void jsonParserNullOnFailure() throws Exception {
		// A parsed object must come back for the config URL. null must come back for an unknown
		// API path, for a page that is not JSON and for a refused connection.
		JSONParser j = new JSONParser();
		assertNotNull(j.getJSONFromUrl(Config.INIT_CONFIG_URL, ctx));
		assertNull(j.getJSONFromUrl(Config.BASE_URL + "/mobileApi/nothing", ctx));
		assertNull(j.getJSONFromUrl(Config.BASE_URL + "/page/about", ctx));
		int port;
		// Binding to port 0 lets the OS pick a free port, and the socket is closed at once. That
		// leaves a port with nothing listening on it, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		// The config path is kept by cutting BASE_URL off INIT_CONFIG_URL, so only the host and
		// port differ from a working request.
		assertNull(j.getJSONFromUrl("http://127.0.0.1:" + port + Config.INIT_CONFIG_URL.substring(Config.BASE_URL.length()), ctx));
	}
}
