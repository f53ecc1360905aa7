// Stand-in API replacement for the app's backend: a local HTTP server that computes every answer from server-data.json and the request.
package org.tortefen.stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {
	/** The app's Config.SALT: a posted comment's md5 is checked with it. */
	static final String SALT = "tortefen_sports_2014";
	private static final int GAME_MINUTES = 120;
	private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	private static final String[] PREFIXES = {"/mobileApi/initNav/", "/mobileApi/programs/", "/mobileApi/vs/", "/mobileApi/sport/",
			"/mobileApi/recommends/", "/mobileApi/recommend/", "/mobileApi/tags/", "/mobileApi/news/", "/mobileApi/albums/", "/mobileApi/videos/",
			"/mobileApi/recordings/", "/log/", "/img/",
			"/live/", "/media/", "/download/", "/tvpage/", "/page/", "/letv.cn/vod/"};
	private static String sBase;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject d;
	private final String base;
	private final LocalDateTime t0 = LocalDateTime.now().withSecond(0).withNano(0);
	private final LocalDate today = t0.toLocalDate();
	private final Map<String, JsonObject> cats = new LinkedHashMap<>();
	private final Map<String, String> parent = new HashMap<>();
	private final Map<Integer, JsonObject> games = new LinkedHashMap<>();
	private final Map<Integer, LocalDateTime> starts = new HashMap<>();
	private final List<JsonObject> posts = new ArrayList<>();
	private final Map<String, Integer> counts = new HashMap<>();
	private final Map<String, TreeSet<Integer>> subs = new HashMap<>();

	/**
	 * Starts the server once per JVM and sets "sports.base_url" (read by the app's Config) to its address. The running
	 * server is also noted in a system property, since Robolectric loads this class again in each sandbox.
	 */
	public static synchronized String start() {
		// The address is looked up in the system property first, so a copy of this class loaded in
		// another sandbox reuses the running server instead of binding a second one.
		if (sBase == null) sBase = System.getProperty("sports.stub_server");
		if (sBase == null) {
			// Created on a daemon thread, so the server's threads are daemons too and never hold the JVM.
			Thread t = new Thread(() -> {
				try {
					// Port 0 lets the system choose a free port; the chosen port is read back from
					// the bound address to build the base URL.
					HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
					ApiServer api = new ApiServer("http://127.0.0.1:" + s.getAddress().getPort());
					s.createContext("/", api::handle);
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread w = new Thread(r);
						w.setDaemon(true);
						return w;
					}));
					s.start();
					sBase = api.base;
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			t.setDaemon(true);
			t.start();
			// join makes start() return only after the server thread has finished binding and has
			// set sBase.
			try { t.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			System.setProperty("sports.stub_server", sBase);
		}
		System.setProperty("sports.base_url", sBase);
		return sBase;
	}

	ApiServer(String base) {
		this.base = base;
		// The data file is read once per server; every answer is then computed from it, the
		// in-memory maps and the current clock, so counters, subscriptions and posts last only as
		// long as the JVM.
		d = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonObject sp : list("sports")) {
			cats.put(s(sp, "path"), sp);
			for (JsonElement c : sp.getAsJsonArray("children")) {
				cats.put(s(c.getAsJsonObject(), "path"), c.getAsJsonObject());
				parent.put(s(c.getAsJsonObject(), "path"), s(sp, "path"));
			}
		}
		for (JsonObject g : list("games")) {
			games.put(n(g, "id"), g);
			// A game with "ago" started that many minutes before t0; otherwise it starts "day"
			// days from today at "time", e.g. day -1 and "20:00" is yesterday at 20:00.
			starts.put(n(g, "id"), g.has("ago") ? t0.minusMinutes(n(g, "ago")) : today.plusDays(n(g, "day")).atTime(LocalTime.parse(s(g, "time"))));
		}
		List<JsonObject> seeds = new ArrayList<>();
		for (JsonObject c : list("comments")) seeds.add(post(s(c, "item"), s(c, "name"), s(c, "text"), "", itemTime(s(c, "item")).plusMinutes(n(c, "after")), n(c, "good")));
		// A seeded message is a reply to a post that counts as every device's own ("*").
		for (JsonObject m : list("messages")) {
			LocalDateTime t = itemTime(s(m, "item"));
			JsonObject mine = post(s(m, "item"), "我", s(m, "mine"), "*", t.plusMinutes(n(m, "mineAfter")), 0), reply = post(s(m, "item"), s(m, "name"), s(m, "text"), "", t.plusMinutes(n(m, "after")), 0);
			reply.add("re", mine);
			seeds.add(mine);
			seeds.add(reply);
		}
		// The "yyyy-MM-dd HH:mm" strings sort chronologically, so post ids rise with time and
		// postById can find id n at index n - 1.
		seeds.sort(Comparator.comparing(p -> s(p, "time")));
		for (JsonObject p : seeds) {
			p.addProperty("id", posts.size() + 1);
			posts.add(p);
		}
		// Reply links are resolved only after ids are numbered; the linked object is swapped for
		// its id.
		for (JsonObject p : seeds) if (p.has("re")) p.addProperty("replyId", n(p.remove("re").getAsJsonObject(), "id"));
	}

	/**
	 * The method is synchronized, so only one request runs at a time on the pool; the counts, subs
	 * and posts collections need no other locking.
	 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Map<String, String> a = new HashMap<>();
			String q = ex.getRequestURI().getRawQuery();
			for (String kv : q == null ? new String[0] : q.split("&")) {
				// A pair with no '=' or an empty key is dropped, and a repeated key keeps its last
				// value.
				if (kv.indexOf('=') > 0) a.put(kv.substring(0, kv.indexOf('=')), dec(kv.substring(kv.indexOf('=') + 1)));
			}
			a.put("_ua", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
			Object r = route(ex.getRequestURI().getRawPath(), a);
			if (r == null) {
				code = 404;
				r = o("status", 404, "msg", "not found");
			}
			if (r instanceof JsonElement) {
				String s = gson.toJson((JsonElement) r);
				// A "jsonp" argument wraps the JSON as a call, e.g. jsonp=cb gives "cb({...});",
				// which is how the vod page's script loads it.
				body = (a.containsKey("jsonp") ? a.get("jsonp") + "(" + s + ");" : s).getBytes(StandardCharsets.UTF_8);
			} else if (r instanceof String) {
				type = "text/html; charset=utf-8";
				body = ((String) r).getBytes(StandardCharsets.UTF_8);
			} else {
				type = (String) ((Object[]) r)[0];
				body = (byte[]) ((Object[]) r)[1];
			}
		} catch (Exception e) {
			code = 500;
			body = gson.toJson(o("status", 500, "msg", e.toString())).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The query "cut" drops the connection after half the body: a download that fails midway.
		boolean cut = "cut".equals(ex.getRequestURI().getRawQuery());
		// With cut, a length of 0 makes the body chunked, so the client knows no length and only
		// sees the body end early when the exception aborts the exchange.
		ex.sendResponseHeaders(code, cut ? 0 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body, 0, cut ? body.length / 2 : body.length);
		if (cut) { os.flush(); throw new IOException("cut midway"); }
		os.close();
	}

	/** Path prefixes take "key/value/..." pairs after them (category, action, date, important, start, limit) into the arguments. */
	private Object route(String path, Map<String, String> a) throws Exception {
		for (String p : PREFIXES) {
			if (path.startsWith(p)) {
				// For example, "category/nba/start/20" after a prefix gives category=nba and
				// start=20; a trailing key with no value gets "".
				String[] seg = path.substring(p.length()).split("/");
				a.put("_rest", dec(path.substring(p.length())));
				for (int i = 0; i < seg.length; i += 2) a.put(seg[i], i + 1 < seg.length ? dec(seg[i + 1]) : "");
				// The path is replaced by its prefix so that the switch below matches the prefix's
				// case.
				path = p;
				break;
			}
		}
		String cat = a.getOrDefault("category", ""), rest = a.get("_rest"), search = a.getOrDefault("search", "");
		// A missing or non-numeric start or limit falls back to 0 and 20.
		int start = num(a.get("start"), 0), limit = num(a.get("limit"), 20);
		switch (path) {
		case "/mobileApi/initConfig": return initConfig();
		case "/mobileApi/initNav/": return o("navs", navs(cat));
		case "/mobileApi/newNav": return o("navs", unitedNavs());
		case "/mobileApi/categories": return o("navs", categoryNavs());
		case "/mobileApi/programs/": return o("programs", programs(cat, a, g -> true), "recommends", recommendColumns(cat));
		case "/mobileApi/vs/": return o("programs", programs(cat, a, g -> g.has("home")), "recommends", recommendColumns(cat));
		case "/mobileApi/sport/": return o("category", sportLines(), "games", programs(cat, a, g -> true), "recommends", recommendColumns(cat));
		case "/mobileApi/recordings/":
			// Finished games with videos, latest day first, paged back by action=older&date=.
			a.putIfAbsent("action", "older");
			a.putIfAbsent("date", today.plusDays(1).toString());
			// Only games whose status is 2 (finished) and that have at least one video are kept.
			return o("programs", programs(cat, a, g -> status(n(g, "id")) == 2 && !videos(n(g, "id"), null).isEmpty()), "recommends", new JsonArray());
		case "/mobileApi/videos/": return o("videos", videoList(cat, search, start, limit));
		case "/mobileApi/recommends/": return o("recommends", recommendColumns(cat));
		case "/mobileApi/recommend/": return recommendList(cat, start, limit);
		case "/mobileApi/recordingDetail": return video(a.get("sid")) != null ? videoDetail(video(a.get("sid"))) : recordingDetail(gameId(a.get("sid")));
		case "/mobileApi/tags/": return tags(cat);
		case "/mobileApi/news/": return articles(cat, search, start, limit);
		case "/mobileApi/article": return article(a.get("sid"));
		case "/mobileApi/albums/": return albums(cat, search, start, limit);
		case "/mobileApi/photos": return photos(a.get("sid"));
		case "/mobileApi/gameNav": return gameNav(gameId(a.getOrDefault("sid", a.get("id"))));
		case "/mobileApi/boxScore": return boxScore(gameId(a.get("id")));
		case "/mobileApi/channels": return channels();
		case "/mobileApi/channelTvs": return o("mobileTvs", channelTvs(a.get("path")));
		case "/mobileApi/stream": return list("channels").stream().anyMatch(ch -> s(ch, "path").equals(a.get("ch"))) ? o("url", base + "/live/" + a.get("ch") + ".m3u8") : null;
		case "/program/liveJsonForMobile": return casts(gameId(a.get("program_id")), num(a.get("limit"), 100), num(a.get("report_id"), 0));
		case "/program/subscribe": case "/program/cancelSubscribe": {
			int id = gameId(a.get("program_id"));
			if (!games.containsKey(id)) return null;
			// Subscriptions are kept per device_id in a TreeSet, so the returned ids are ascending
			// and without duplicates.
			TreeSet<Integer> set = subs.computeIfAbsent(a.getOrDefault("device_id", ""), k -> new TreeSet<>());
			boolean on = path.equals("/program/subscribe");
			if (on) set.add(id); else set.remove(id);
			return o("status", 0, "msg", on ? "订阅成功" : "取消成功", "programs", arr(set));
		}
		case "/program/dig": {
			int id = gameId(a.get("sid"));
			return games.containsKey(id) ? o("status", 0, "dig", n(games.get(id), "dig") + bump("dig:" + id)) : null;
		}
		case "/post/getPostsForMobile": return o("list", postPage(itemSid(a.get("item_sid")), null, num(a.get("perPage"), 20), num(a.get("comm_id"), 0)));
		case "/post/getMessagesForMobile": return o("list", postPage(null, a.getOrDefault("mid", ""), num(a.get("perPage"), 20), num(a.get("comm_id"), 0)));
		case "/post/createPostForMobile": return createPost(a);
		case "/post/support": {
			JsonObject p = postById(num(a.get("post"), 0));
			if (p == null) return null;
			p.addProperty("good", n(p, "good") + 1);
			return o("status", 0, "good", n(p, "good"));
		}
		case "/log/": return o("status", 0, "count", bump("log:" + rest));
		case "/img/": return new Object[] {"image/png", png(rest)};
		case "/live/": case "/media/": case "/download/":
			// Streams and files are a few named bytes; playing a video counts a view.
			if (rest.matches("\\d+\\.mp4")) bump("v:" + rest.replace(".mp4", ""));
			// The body is 64 copies of a line naming the path, e.g. "/media/" plus "7.mp4", and a
			// request for "7.mp4" also adds one to the count under "v:7".
			return new Object[] {"application/octet-stream", ("stand-in " + path + rest + "\n").repeat(64).getBytes(StandardCharsets.UTF_8)};
		case "/tvpage/":
			// The page a "match" TV scrapes: it names the stream only for the mobile agent the link asks for.
			return html(rest, a.get("_ua").contains("iPhone") ? "<script>var player={\"file\":\"" + base + "/live/" + rest + ".m3u8\"};</script>" : "<p>请使用手机访问</p>");
		case "/letv.cn/vod/": return video("v" + rest) == null ? null : o("location", base + "/media/" + rest + ".mp4");
		case "/page/": return rest.matches("(vod|live)/.+") ? videoPage(rest, a.get("_ua")) : rest.startsWith("standings") ? standings(rest.replaceFirst("standings/?", ""))
				: html(rest + (a.containsKey("sid") ? " " + a.get("sid") : ""), rest.startsWith("tv/") ? "<video src=\"" + base + "/live/" + rest.substring(3) + ".m3u8\"></video>"
				: rest.startsWith("app/") ? "<a href=\"" + base + "/download/" + rest.substring(4) + ".apk\">下载</a>" : "<p>" + today + "</p>");
		default: return null;
		}
	}

	// ---- start up, categories, navs ----

	private JsonObject initConfig() {
		JsonObject c = d.getAsJsonObject("config").deepCopy();
		JsonArray filter = new JsonArray();
		for (JsonObject sp : list("sports")) filter.add(o("name", s(sp, "name"), "path", s(sp, "path"), "ename", s(sp, "ename"), "img", base + "/img/cat/" + s(sp, "path") + ".png"));
		JsonArray apps = new JsonArray();
		for (JsonObject ap : list("apps")) apps.add(o("name", s(ap, "name"), "icon", base + "/img/app/" + s(ap, "id") + ".png", "url", base + "/page/app/" + s(ap, "id")));
		c.add("appsRecomm", apps);
		int v = n(c, "splashVersion");
		c.add("sportFilter", filter);
		c.addProperty("sopcastUrl", base + "/download/SopCast.apk");
		c.addProperty("pluginUrl", base + "/download/zbb_plugins_v" + n(c, "pluginVer") + ".zip");
		c.add("splashImg", o("url", base + "/img/splash/v" + v + "_720x1280.png", "version", v, "enable", c.get("splashEnable").getAsBoolean(), "link", base + "/page/splash"));
		return c;
	}

	/** A category's tabs are its sport's; "webview:name" tabs get a standings page of the category. */
	private JsonArray navs(String path) {
		JsonObject sp = cats.get(parent.getOrDefault(path, path));
		JsonArray r = new JsonArray();
		for (String t : (sp == null ? s(d, "defaultNavs") : s(sp, "navs")).split(",")) {
			String[] tn = t.split(":");
			r.add(o("type", tn[0], "name", tn.length > 1 ? tn[1] : "", "url", tn.length > 1 ? base + "/page/standings/" + path : ""));
		}
		return r;
	}

	private JsonArray unitedNavs() {
		JsonArray r = new JsonArray();
		for (JsonObject sp : list("sports")) {
			JsonArray ch = new JsonArray();
			for (JsonElement c : sp.getAsJsonArray("children")) ch.add(o("category", s(c.getAsJsonObject(), "name"), "path", s(c.getAsJsonObject(), "path")));
			r.add(o("category", s(sp, "name"), "path", s(sp, "path"), "children", ch));
		}
		return r;
	}

	private JsonArray categoryNavs() {
		JsonArray r = new JsonArray();
		for (JsonObject sp : list("sports")) {
			JsonArray ch = new JsonArray();
			for (JsonElement c : sp.getAsJsonArray("children")) ch.add(o("category", catJson(c.getAsJsonObject()), "children", new JsonArray()));
			r.add(o("category", catJson(sp), "children", ch));
		}
		return r;
	}

	private JsonObject catJson(JsonObject c) {
		return o("path", s(c, "path"), "name", s(c, "name"), "ename", s(c, "ename"), "img_id", s(c, "path"));
	}

	private JsonArray sportLines() {
		JsonArray r = new JsonArray();
		for (JsonObject sp : list("sports")) {
			r.add(o("name", s(sp, "name"), "path", s(sp, "path")));
			for (JsonElement c : sp.getAsJsonArray("children")) r.add(o("name", s(c.getAsJsonObject(), "name"), "path", s(c.getAsJsonObject(), "path")));
			r.add(o("name", "", "path", "line"));
		}
		return r;
	}

	private boolean inPath(String filter, String league) {
		return filter == null || filter.isEmpty() || filter.equals("all") || filter.equals(league) || filter.equals(parent.get(league));
	}

	// ---- games ----

	private int status(int id) {
		LocalDateTime now = LocalDateTime.now(), st = starts.get(id);
		// The status is 0 before the start, 1 during the GAME_MINUTES (120) after it, and 2 after
		// that.
		return now.isBefore(st) ? 0 : now.isBefore(st.plusMinutes(GAME_MINUTES)) ? 1 : 2;
	}

	private List<JsonArray> visibleCasts(int id) {
		List<JsonArray> r = new ArrayList<>();
		long min = Duration.between(starts.get(id), LocalDateTime.now()).toMinutes();
		for (JsonElement c : d.getAsJsonObject("casts").has("" + id) ? d.getAsJsonObject("casts").getAsJsonArray("" + id) : new JsonArray()) {
			// A live game shows a cast only once its minute offset (first element) has passed; a
			// finished game shows all of them.
			if (status(id) == 2 || status(id) == 1 && c.getAsJsonArray().get(0).getAsInt() <= min) r.add(c.getAsJsonArray());
		}
		return r;
	}

	/** The data's final score (or the box score's); while live, the last score the visible text casts name. */
	private String[] score(int id) {
		JsonObject g = games.get(id), b = d.getAsJsonObject("boxScores").getAsJsonObject("" + id);
		String sc = "0:0";
		if (status(id) == 0) return new String[] {"-", "-"};
		// A finished game takes the data's score, else the sums of the box score's quarters;
		// otherwise the last "n:n" in the visible casts wins, e.g. "home leads 54:50" gives 54 and
		// 50.
		if (status(id) == 2 && g.has("score")) sc = s(g, "score");
		else if (status(id) == 2 && b != null) sc = sum(b.getAsJsonArray("hq")) + ":" + sum(b.getAsJsonArray("vq"));
		else for (JsonArray c : visibleCasts(id)) {
			Matcher m = Pattern.compile("\\d+:\\d+").matcher(c.get(2).getAsString());
			if (m.find()) sc = m.group();
		}
		return sc.split(":");
	}

	private String gameName(JsonObject g) {
		return g.has("home") ? team(s(g, "home")) + " vs " + team(s(g, "away")) : s(g, "name");
	}

	private String team(String sid) {
		return s(d.getAsJsonObject("teams"), sid);
	}

	private JsonObject gameJson(int id) {
		JsonObject g = games.get(id);
		int st = status(id);
		String league = s(cats.get(s(g, "league")), "name");
		JsonObject r = o("id", id, "sid", "g" + id, "time", starts.get(id).format(F), "name", gameName(g), "status", st,
				"timeName", st == 0 ? starts.get(id).toLocalTime().toString() : st == 1 ? "正直播" : "已结束",
				"dig", n(g, "dig") + counts.getOrDefault("dig:" + id, 0), "info", league, "source", s(g, "tvs"), "leagueDesc", league,
				"isImportant", g.has("imp"), "fontColor", g.has("imp") ? "#d03a3a" : "#333333", "mobileTvs", arr(Arrays.asList(s(g, "tvs").split("-"))));
		String[] sc = score(id);
		for (int i = 0; i < 2 && g.has("home"); i++) {
			String t = s(g, i == 0 ? "home" : "away");
			r.add(i == 0 ? "homeInfo" : "guestInfo", o("sid", t, "name", team(t), "logo", base + "/img/team/" + t + ".png", "score", sc[i]));
		}
		return r;
	}

	/** Days with games: by default 4 from yesterday on; "newer" the 3 after "date"; "older" the 3 before it, latest first, games latest first. */
	private JsonArray programs(String path, Map<String, String> a, java.util.function.Predicate<JsonObject> keep) {
		TreeMap<LocalDate, List<Integer>> days = new TreeMap<>();
		for (JsonObject g : games.values()) {
			if (inPath(path, s(g, "league")) && (!"1".equals(a.get("important")) || g.has("imp")) && keep.test(g)) {
				days.computeIfAbsent(starts.get(n(g, "id")).toLocalDate(), k -> new ArrayList<>()).add(n(g, "id"));
			}
		}
		String action = a.getOrDefault("action", "");
		boolean older = action.equals("older"), newer = action.equals("newer");
		// "older" walks the days before date from the latest back; "newer" walks the days after
		// date; the default walks from yesterday on.
		Set<LocalDate> keys = older ? days.headMap(LocalDate.parse(a.get("date")), false).descendingKeySet()
				: newer ? days.tailMap(LocalDate.parse(a.get("date")), false).keySet() : days.tailMap(today.minusDays(1), true).keySet();
		JsonArray r = new JsonArray();
		for (LocalDate day : keys) {
			// At most 3 days when paging and 4 by default.
			if (r.size() == (older || newer ? 3 : 4)) break;
			List<Integer> ids = days.get(day);
			ids.sort(Comparator.comparing(starts::get));
			if (older) Collections.reverse(ids);
			JsonArray gs = new JsonArray();
			for (int id : ids) gs.add(gameJson(id));
			r.add(o("date", day + " " + WEEK[day.getDayOfWeek().getValue() - 1], "ymd", day.toString(), "current", day.equals(today), "games", gs));
		}
		return r;
	}

	/** Text casts shown so far, ascending; report_id > 0 asks for the ones before it. Both cast parsers' keys. */
	private JsonObject casts(int id, int limit, int reportId) {
		if (!games.containsKey(id)) return null;
		List<JsonArray> vis = visibleCasts(id);
		JsonArray live = new JsonArray(), cast = new JsonArray();
		// Example: with 10 visible casts and limit 3, report_id 0 returns indices 7 to 9 (numbers
		// 8 to 10), and report_id 8 returns indices 4 to 6.
		int to = reportId > 0 ? Math.min(reportId - 1, vis.size()) : vis.size();
		for (int i = Math.max(0, to - limit); i < to; i++) {
			String who = vis.get(i).get(1).getAsString(), text = vis.get(i).get(2).getAsString();
			live.add(o("id", id * 100 + i + 1, "program_id", id, "number", i + 1, "publisher", who, "content", text));
			cast.add(o("live_id", id * 100 + i + 1, "program_id", id, "report_id", i + 1, "publisher", who, "content", text));
		}
		return o("live", live, "cast", cast);
	}

	private JsonObject gameNav(int id) {
		return !games.containsKey(id) ? null : o("tvs", !s(games.get(id), "tvs").isEmpty(), "recording", !videos(id, "recording").isEmpty(),
				"highlights", !videos(id, "highlight").isEmpty(), "nbaBoxscore", d.getAsJsonObject("boxScores").has("" + id));
	}

	private JsonObject boxScore(int id) {
		JsonObject b = d.getAsJsonObject("boxScores").getAsJsonObject("" + id), game = new JsonObject(), stat = new JsonObject();
		if (b == null) return null;
		String[] keys = {"min", "pts", "reb", "ast", "stl", "blk", "fgm", "fgma", "3pm", "3pma", "ftm", "ftma", "to", "pf"};
		game.addProperty("game_total", b.getAsJsonArray("hq").size());
		for (String side : new String[] {"h", "v"}) {
			JsonArray q = b.getAsJsonArray(side + "q"), starting = new JsonArray(), alternate = new JsonArray();
			game.addProperty("game_" + side + "pt", "" + sum(q));
			// The quarter fields game_hp1 to game_hp8 (and the vp ones) are filled in order, and
			// any quarter past those played is left "".
			for (int i = 1; i <= 8; i++) game.addProperty("game_" + side + "p" + i, i <= q.size() ? q.get(i - 1).getAsString() : "");
			game.add(side + "team", o("team_name", team(s(games.get(id), side.equals("h") ? "home" : "away"))));
			// In each player row the name comes first, followed by the stats in the order of keys;
			// the first five players listed are the starters.
			for (JsonElement pe : b.getAsJsonArray(side)) {
				JsonObject pj = o("player", o("player_sname", pe.getAsJsonArray().get(0).getAsString()));
				for (int i = 0; i < keys.length; i++) pj.addProperty("pscore_" + keys[i], pe.getAsJsonArray().get(i + 1).getAsString());
				(starting.size() < 5 ? starting : alternate).add(pj);
			}
			stat.add(side + "team", o("starting", starting, "alternate", alternate));
		}
		return o("game", game, "stat", stat);
	}

	// ---- channels ----

	/** The TV links of a channel (by path), or of the channels a game (by sid) is on. */
	private JsonArray channelTvs(String path) {
		JsonArray r = new JsonArray();
		JsonObject g = games.get(gameId(path));
		for (JsonObject ch : list("channels")) {
			// Padding with dashes makes only whole names match, e.g. "-A-B-" contains "-A-" but
			// not "-A+-".
			boolean ofGame = g != null && ("-" + s(g, "tvs") + "-").contains("-" + s(ch, "name") + "-");
			if (!s(ch, "path").equals(path) && !ofGame) continue;
			for (JsonElement te : ch.getAsJsonArray("tvs")) {
				JsonArray t = te.getAsJsonArray();
				JsonObject link = o("type", t.get(1).getAsString(), "url", u(t.get(2).getAsString()), "originUrl", base + "/page/tv/" + s(ch, "path"));
				if (t.size() > 3) {
					link.addProperty("pattern", t.get(3).getAsString());
					link.addProperty("ua", t.get(4).getAsString());
					link.add("backup", o("type", t.get(5).getAsString(), "url", u(t.get(6).getAsString())));
				}
				r.add(o("name", (ofGame ? s(ch, "name") + " " : "") + t.get(0).getAsString(), "link", link));
			}
		}
		return r;
	}

	/** One answer for both channel parsers: "channels" (link as [type, url]) and "channelGroups" by type (mobileTvsV3). */
	private JsonObject channels() {
		JsonArray all = new JsonArray(), groups = new JsonArray();
		Map<String, JsonArray> byType = new TreeMap<>();
		for (JsonObject ch : list("channels")) {
			JsonArray v3 = channelTvs(s(ch, "path")), tvs = new JsonArray();
			for (JsonElement t : v3) {
				JsonObject link = t.getAsJsonObject().getAsJsonObject("link");
				tvs.add(o("name", s(t.getAsJsonObject(), "name"), "link", arr(List.of(s(link, "type"), s(link, "url"))), "originUrl", s(link, "originUrl")));
			}
			JsonObject c = o("id", n(ch, "id"), "name", s(ch, "name"), "path", s(ch, "path"), "rank", n(ch, "rank"), "keyword", s(ch, "keyword"),
					"player", s(ch, "player"), "logoId", s(ch, "path"), "mobileTvs", tvs, "mobileTvsV3", v3);
			all.add(c);
			byType.computeIfAbsent(s(ch, "type"), k -> new JsonArray()).add(c);
		}
		byType.forEach((t, chs) -> groups.add(o("type", Integer.valueOf(t), "typeDesc", s(d.getAsJsonObject("channelTypes"), t), "channels", chs)));
		return o("channels", all, "channelGroups", groups);
	}

	// ---- videos, news, photos ----

	private LocalDateTime videoTime(JsonObject v) {
		LocalDateTime t = v.has("game") ? starts.get(n(v, "game")).plusMinutes(GAME_MINUTES + 30) : today.plusDays(n(v, "day")).atTime(12, 0);
		// A video's time never lies after t0: a later one is set to 30 minutes before t0.
		return t.isAfter(t0) ? t0.minusMinutes(30) : t;
	}

	private String videoLeague(JsonObject v) {
		return v.has("game") ? s(games.get(n(v, "game")), "league") : s(v, "league");
	}

	private List<JsonObject> videos(int game, String kind) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject v : list("videos")) if ((game == 0 || n(v, "game") == game) && (kind == null || kind.equals(s(v, "kind")))) r.add(v);
		return r;
	}

	/** A video in the shapes of both the recording-detail Gson model (GameVideo) and RelatedVideoJsonParser. */
	private JsonObject videoJson(JsonObject v) {
		int id = n(v, "id"), hits = n(v, "hits") + counts.getOrDefault("v:" + id, 0);
		String league = videoLeague(v), url = base + (v.has("page") ? "/page/vod/" : "/media/") + id + (v.has("page") ? "" : ".mp4"), type = v.has("page") ? "webview" : "video", thumb = base + "/img/thumb/v" + id + ".png", t = videoTime(v).format(F);
		return o("id", id, "sid", "v" + id, "bjc", s(v, "source"), "sport", n(cats.get(parent.getOrDefault(league, league)), "id"), "league", n(cats.get(league), "id"),
				"length", s(v, "length"), "name", s(v, "name"), "bname", s(v, "bname"), "shortname", s(v, "bname"), "mobileUrl", url, "mobileType", type,
				"defaultMobileUrl", arr(List.of(type, url)), "defaultShowUrl", base + "/page/video?sid=v" + id, "thumbUrl", thumb, "mobileImgUrl", thumb,
				"thumbSrc", thumb, "pageView", hits, "v_count", hits, "hits", hits, "modtimeSrc", t, "modtime_src", t, "addtime", t, "modtime", ago(videoTime(v)));
	}

	private JsonObject recordingDetail(int game) {
		return games.containsKey(game) ? detail(videos(game, "recording"), videos(game, "highlight")) : null;
	}

	/** A video's detail: its game's recordings, and as highlights the videos other than recordings that share a tag with it (itself too). */
	private JsonObject videoDetail(JsonObject v) {
		List<JsonObject> related = new ArrayList<>();
		List<String> tags = Arrays.asList(s(v, "tags").split(","));
		for (JsonObject x : videos(0, null)) if (!s(x, "kind").equals("recording") && !Collections.disjoint(tags, Arrays.asList(s(x, "tags").split(",")))) related.add(x);
		return detail(v.has("game") ? videos(n(v, "game"), "recording") : List.of(), related);
	}

	private JsonObject detail(List<JsonObject> recordings, List<JsonObject> highlights) {
		Map<String, JsonArray> bySource = new LinkedHashMap<>();
		for (JsonObject v : recordings) bySource.computeIfAbsent(s(v, "source"), k -> new JsonArray()).add(videoJson(v));
		JsonArray recs = new JsonArray(), hls = new JsonArray();
		bySource.forEach((src, vs) -> recs.add(o("source", src, "videos", vs)));
		for (JsonObject v : highlights) hls.add(videoJson(v));
		return o("recordings", recs, "highlights", hls);
	}

	private JsonArray videoList(String path, String search, int start, int limit) {
		List<JsonObject> vs = new ArrayList<>();
		for (JsonObject v : videos(0, null)) if (inPath(path, videoLeague(v)) && (s(v, "name") + "," + s(v, "tags")).contains(search)) vs.add(v);
		vs.sort(Comparator.comparing(this::videoTime).reversed());
		JsonArray r = new JsonArray();
		// Both subList bounds are clamped, so a start at or past the end gives an empty page.
		for (JsonObject v : vs.subList(Math.min(start, vs.size()), Math.min(vs.size(), start + limit))) r.add(videoJson(v));
		return r;
	}

	/** Video tags of the category with the number of videos carrying each, most used first. */
	private JsonObject tags(String path) {
		Map<String, Integer> c = new TreeMap<>();
		for (JsonObject v : videos(0, null)) if (inPath(path, videoLeague(v))) for (String t : s(v, "tags").split(",")) c.merge(t, 1, Integer::sum);
		JsonArray r = new JsonArray();
		c.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(en -> r.add(o("name", en.getKey(), "vcount", en.getValue())));
		return o("tags", r);
	}

	private JsonObject find(String key, String sid) {
		for (JsonObject o : list(key)) if (s(o, "sid").equals(sid)) return o;
		return null;
	}

	private JsonObject articleJson(JsonObject n) {
		LocalDateTime t = t0.minusMinutes(n(n, "ago"));
		long secs = t.atZone(ZoneId.systemDefault()).toEpochSecond();
		return o("sid", s(n, "sid"), "title", s(n, "title"), "hits", n(n, "hits") + counts.getOrDefault("n:" + s(n, "sid"), 0), "author", s(n, "author"),
				"add_time", secs, "pubtime", t.format(F), "modtime_desc", ago(t), "modtime", secs, "source", s(n, "source"),
				"origin_url", base + "/page/news?sid=" + s(n, "sid"), "thumb_id", s(n, "sid"), "comm_count", commCount(s(n, "sid")));
	}

	private JsonObject articles(String path, String search, int start, int limit) {
		List<JsonObject> ns = new ArrayList<>();
		for (JsonObject n : list("news")) if (inPath(path, s(n, "league")) && s(n, "title").contains(search)) ns.add(n);
		ns.sort(Comparator.comparing(n -> n(n, "ago")));
		JsonArray r = new JsonArray();
		for (int i = start; i < Math.min(ns.size(), start + limit); i++) r.add(articleJson(ns.get(i)));
		return o("articles", r);
	}

	/** The article with its content; each read counts a hit. */
	private JsonObject article(String sid) {
		JsonObject n = find("news", sid);
		if (n == null) return null;
		bump("n:" + sid);
		JsonObject r = articleJson(n);
		r.addProperty("content", "<p>" + s(n, "text") + "</p>");
		return o("article", r);
	}

	private String photoUrl(JsonObject al, int i) {
		JsonArray p = al.getAsJsonArray("photos").get(i).getAsJsonArray();
		return base + "/img/photo/" + s(al, "sid") + "_" + (i + 1) + "_" + p.get(1).getAsInt() + "x" + p.get(2).getAsInt() + ".png";
	}

	private JsonObject albums(String path, String search, int start, int limit) {
		JsonArray r = new JsonArray();
		List<JsonObject> als = new ArrayList<>();
		for (JsonObject al : list("albums")) if (inPath(path, s(al, "league")) && s(al, "name").contains(search)) als.add(al);
		als.sort(Comparator.comparing(al -> n(al, "ago")));
		for (JsonObject al : als.subList(Math.min(start, als.size()), Math.min(als.size(), start + limit))) {
			String sid = s(al, "sid");
			r.add(o("id", num(sid.substring(1), 0), "sid", sid, "name", s(al, "name"), "bname", s(al, "bname"),
					"thumbSrc", base + "/img/thumb/" + sid + ".png", "firstImg", photoUrl(al, 0), "firstImgDescription", photo(al, 0).get(0).getAsString(),
					"modtime", ago(t0.minusMinutes(n(al, "ago"))), "v_count", n(al, "hits") + counts.getOrDefault("a:" + sid, 0), "commCount", commCount(sid), "thumbImgId", sid));
		}
		return o("album", r);
	}

	private JsonArray photo(JsonObject al, int i) {
		return al.getAsJsonArray("photos").get(i).getAsJsonArray();
	}

	private JsonObject photos(String sid) {
		JsonObject al = find("albums", sid);
		if (al == null) return null;
		bump("a:" + sid);
		JsonArray imgs = new JsonArray();
		for (int i = 0; i < al.getAsJsonArray("photos").size(); i++) {
			imgs.add(o("id", i + 1, "url", photoUrl(al, i), "originalUrl", photoUrl(al, i), "description", photo(al, i).get(0).getAsString(),
					"width", photo(al, i).get(1).getAsInt(), "height", photo(al, i).get(2).getAsInt()));
		}
		return o("imgs", imgs, "album", o("commCount", commCount(sid), "albumName", s(al, "name")));
	}

	// ---- recommendations ----

	/** Top recommendations of the category; thumb is an image id, dataUrl carries the detail's id and sid (a video's is its play URL). */
	private JsonArray recommendColumns(String path) {
		JsonArray r = new JsonArray();
		for (JsonObject rc : list("recommends")) {
			if (!inPath(path, s(rc, "league"))) continue;
			String type = s(rc, "type"), ref = s(rc, "ref");
			// Matches and recordings take a "g" prefix and videos a "v" prefix; id drops the first
			// character, e.g. type match with ref 12 gives sid g12 and id 12.
			String sid = type.equals("match") || type.equals("recording") ? "g" + ref : type.equals("video") ? "v" + ref : ref, id = sid.substring(1);
			String url = type.equals("video") ? base + "/media/" + id + ".mp4" : base + "/page/" + type;
			r.add(o("title", s(rc, "title"), "thumb", sid, "desc", s(rc, "desc"), "description", s(rc, "desc"), "touchEvent", o("type", type, "dataUrl", url + "?id=" + id + "&sid=" + sid)));
		}
		return r;
	}

	/** The recommend list (Gson RecommendIndexEntity): news, videos, albums and coming games newest first, ad slots, paged; "next" is each row's cursor. */
	private JsonObject recommendList(String path, int start, int limit) {
		List<Object[]> rows = new ArrayList<>();
		for (JsonObject n : list("news")) if (inPath(path, s(n, "league"))) rows.add(new Object[] {t0.minusMinutes(n(n, "ago")), s(n, "sid"), s(n, "title"), s(n, "source"), "新闻", "blue", "news"});
		for (JsonObject v : videos(0, null)) {
			if (!s(v, "kind").equals("recording") && inPath(path, videoLeague(v))) rows.add(new Object[] {videoTime(v), "v" + n(v, "id"), s(v, "name"), s(v, "length"), "视频", "red", "video"});
		}
		for (JsonObject al : list("albums")) {
			if (inPath(path, s(al, "league"))) rows.add(new Object[] {t0.minusMinutes(n(al, "ago")), s(al, "sid"), s(al, "name"), photo(al, 0).get(0).getAsString(), "图集", "green", "album"});
		}
		JsonArray top = new JsonArray(), items = new JsonArray();
		games.keySet().stream().filter(id -> inPath(path, s(games.get(id), "league")) && games.get(id).has("home") && status(id) < 2)
				.sorted(Comparator.comparing((Integer id) -> -status(id)).thenComparing(starts::get)).limit(2).forEach(id -> {
					top.add(gameJson(id));
					rows.add(new Object[] {starts.get(id), "g" + id, gameName(games.get(id)), s(games.get(id), "tvs"), "比赛", "orange", "program"});
				});
		rows.sort(Comparator.comparing((Object[] r) -> (LocalDateTime) r[0]).reversed());
		// GDT native ad placeholders (source "ad") at the data's slots, for the app to fill or drop.
		for (JsonElement e : d.getAsJsonArray("adSlots")) rows.add(Math.min(e.getAsInt(), rows.size()), new Object[] {t0, "ad" + e, "", "", "推广", "green", "ad"});
		for (int i = start; i < Math.min(rows.size(), start + limit); i++) {
			Object[] r = rows.get(i);
			String sid = (String) r[1];
			items.add(o("thumb", base + "/img/thumb/" + sid + ".png", "time", ago((LocalDateTime) r[0]), "title", r[2], "desc", r[3], "info", r[3],
					"tag", r[4], "tagColor", r[5], "next", i + 1, "target", o("source", r[6], "sid", sid, "id", num(sid.substring(1), 0))));
		}
		return o("recommends", recommendColumns(path), "items", items, "programs", top);
	}

	// ---- comments ----

	private JsonObject post(String item, String name, String text, String mid, LocalDateTime t, int good) {
		return o("item", item, "name", name, "text", text, "mid", mid, "time", t.format(F), "good", good, "replyId", 0);
	}

	/** When a commented item happened: a game's start, a news or album's publishing, a video's time. */
	private LocalDateTime itemTime(String item) {
		JsonObject n = find("news", item) != null ? find("news", item) : find("albums", item);
		return games.containsKey(gameId(item)) ? starts.get(gameId(item)) : n != null ? t0.minusMinutes(n(n, "ago")) : video(item) != null ? videoTime(video(item)) : null;
	}

	private JsonObject video(String sid) {
		for (JsonObject v : videos(0, null)) if (("v" + n(v, "id")).equals(sid)) return v;
		return null;
	}

	private JsonObject postById(int id) {
		return id > 0 && id <= posts.size() ? posts.get(id - 1) : null;
	}

	private int commCount(String item) {
		return (int) posts.stream().filter(p -> s(p, "item").equals(item)).count();
	}

	/** A post in the shapes of CommentJsonParser and RichPostJsonParser, plus MessageJsonParser's resource keys when asked. */
	private JsonObject postJson(JsonObject p, boolean withRes) {
		int id = n(p, "id");
		String item = s(p, "item");
		// The floor number counts this item's posts whose id is at most this one, e.g. the third
		// post on an item is "3楼".
		long lou = posts.stream().filter(x -> s(x, "item").equals(item) && n(x, "id") <= id).count();
		JsonObject r = o("id", id, "name", s(p, "name"), "avatar_url", base + "/img/avatar/" + Math.abs(s(p, "name").hashCode() % 8) + ".png",
				"content", s(p, "text"), "lou", lou + "楼", "time", s(p, "time"), "status", 0, "good", n(p, "good"), "bad", 0);
		if (postById(n(p, "replyId")) != null) r.add("reply", postJson(postById(n(p, "replyId")), false));
		if (withRes) {
			JsonObject g = games.get(gameId(item)), n = find("news", item), al = find("albums", item);
			r.addProperty("resName", g != null ? gameName(g) : n != null ? s(n, "title") : al != null ? s(al, "name") : s(video(item), "name"));
			r.addProperty("resType", g != null ? "program" : n != null ? "article" : al != null ? "photo" : "video");
			r.addProperty("resSid", item);
			r.addProperty("resTime", itemTime(item) == null ? "" : itemTime(item).format(F));
			r.addProperty("itemSid", item);
		}
		return r;
	}

	/** An item's posts, or the replies to a device's posts, newest first; comm_id > 0 pages to the ids before it. */
	private JsonArray postPage(String item, String mid, int perPage, int commId) {
		JsonArray r = new JsonArray();
		// The loop walks backwards from the id before comm_id, or from the last post, and stops
		// once perPage matching posts are found.
		for (int i = (commId > 0 ? Math.min(commId - 1, posts.size()) : posts.size()) - 1; i >= 0 && r.size() < perPage; i--) {
			JsonObject p = posts.get(i), re = postById(n(p, "replyId"));
			// Messages are replies to a post from this device, or to a seeded post marked "*".
			if (item != null ? s(p, "item").equals(item) : re != null && (s(re, "mid").equals(mid) || s(re, "mid").equals("*"))) r.add(postJson(p, item == null));
		}
		return r;
	}

	/** Stores a comment whose md5 of "mid_uname_cnt_SALT" checks out; it shows in later pages (and as a message to the replied post's device). A refusal carries an empty post, as the app reads one in every answer. */
	private JsonObject createPost(Map<String, String> a) throws Exception {
		String mid = a.getOrDefault("mid", ""), name = a.getOrDefault("uname", ""), text = a.getOrDefault("cnt", "");
		if (text.trim().isEmpty()) return o("status", 1, "msg", "评论内容不能为空", "post", new JsonObject());
		byte[] md5 = MessageDigest.getInstance("MD5").digest((mid + "_" + name + "_" + text + "_" + SALT).getBytes(StandardCharsets.UTF_8));
		// "%032x" keeps leading zeros, so the hex digest has 32 digits like the client's md5; the
		// comparison ignores case.
		if (!String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(a.getOrDefault("md5", ""))) return o("status", 2, "msg", "校验失败", "post", new JsonObject());
		JsonObject p = post(itemSid(a.get("sid")), name.isEmpty() ? "匿名" : name, text, mid, LocalDateTime.now(), 0);
		// A replyId that names no post is stored as 0.
		p.addProperty("replyId", postById(num(a.get("replyId"), 0)) == null ? 0 : num(a.get("replyId"), 0));
		p.addProperty("id", posts.size() + 1);
		posts.add(p);
		return o("status", 0, "msg", "发表成功", "id", "" + n(p, "id"), "post", postJson(p, false));
	}

	// ---- pages and images ----

	/** Wins, draws and losses of the category's teams over its finished games. */
	private String standings(String path) {
		Map<String, int[]> t = new TreeMap<>();
		for (int id : games.keySet()) {
			JsonObject g = games.get(id);
			if (!g.has("home") || status(id) != 2 || !inPath(path, s(g, "league"))) continue;
			String[] sc = score(id);
			int h = Integer.parseInt(sc[0]), v = Integer.parseInt(sc[1]);
			// The counters are indexed 0 for a win, 1 for a draw and 2 for a loss.
			t.computeIfAbsent(team(s(g, "home")), k -> new int[3])[h > v ? 0 : h == v ? 1 : 2]++;
			t.computeIfAbsent(team(s(g, "away")), k -> new int[3])[v > h ? 0 : h == v ? 1 : 2]++;
		}
		StringBuilder b = new StringBuilder("<table><tr><th>球队</th><th>胜</th><th>平</th><th>负</th></tr>");
		t.forEach((k, w) -> b.append("<tr><td>" + k + "</td><td>" + w[0] + "</td><td>" + w[1] + "</td><td>" + w[2] + "</td></tr>"));
		return html("积分榜", b + "</table>");
	}

	/** A live channel's page plays a flash stream; a video's page has a <video> for an iPhone agent, else a player script that asks for the location by JSONP. */
	private String videoPage(String rest, String ua) {
		String id = rest.substring(rest.indexOf('/') + 1);
		return html(rest, rest.startsWith("live/") ? "<embed src=\"" + base + "/live/" + id + ".flv\">" : ua.contains("iPhone")
				? "<video src=\"" + base + "/media/" + id + ".mp4\"></video>" : "<script src=\"" + base + "/letv.cn/vod/" + id + "?jsonp=cb\"></script>");
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** A solid placeholder PNG whose colour follows the path; "_WxH" in the name sets its size. */
	private static byte[] png(String path) throws IOException {
		Matcher m = Pattern.compile("_(\\d+)x(\\d+)").matcher(path);
		boolean sized = m.find(), square = path.matches("(team|cat|avatar)/.*");
		int w = sized ? Integer.parseInt(m.group(1)) : square ? 96 : 320, h = sized ? Integer.parseInt(m.group(2)) : square ? 96 : 180;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// The hue comes from the low byte of the path's hash, so the same path always gets the
		// same colour.
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- helpers ----

	private List<JsonObject> list(String key) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray(key)) r.add(e.getAsJsonObject());
		return r;
	}

	private String u(String s) {
		return s.startsWith("/") ? base + s : s;
	}

	private int bump(String key) {
		return counts.merge(key, 1, Integer::sum);
	}

	private String ago(LocalDateTime t) {
		// Example: 90 minutes gives "1小时前" and 3000 minutes gives "2天前"; there is a floor of 1
		// minute, and a time in the future is shown as "MM-dd HH:mm".
		long m = Math.max(1, Duration.between(t, LocalDateTime.now()).toMinutes());
		if (t.isAfter(LocalDateTime.now())) return t.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
		return m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
	}

	private static int gameId(String s) {
		// "g12" and "12" both give 12; null or non-numeric text gives 0, which matches no game.
		return s == null ? 0 : num(s.startsWith("g") ? s.substring(1) : s, 0);
	}

	private static String itemSid(String s) {
		// An all-digit id becomes a game sid, e.g. "12" gives "g12"; null becomes the text "null".
		return s != null && s.matches("\\d+") ? "g" + s : String.valueOf(s);
	}

	private static int num(String s, int def) {
		try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; }
	}

	private static int sum(JsonArray a) {
		int t = 0;
		for (JsonElement e : a) t += e.getAsInt();
		return t;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String s(JsonObject o, String k) {
		return o != null && o.has(k) ? o.get(k).getAsString() : "";
	}

	private static int n(JsonObject o, String k) {
		return o != null && o.has(k) ? o.get(k).getAsInt() : 0;
	}

	private static JsonArray arr(Iterable<?> c) {
		JsonArray a = new JsonArray();
		for (Object v : c) a.add(e(v));
		return a;
	}

	private static JsonElement e(Object v) {
		return v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
				: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v));
	}

	private static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], e(kv[i + 1]));
		return j;
	}
}
