/*
 * Robolectric tests for the comment tab of GameDetailActivity, opened through GameDetailTest.open
 * and read through its rows helper. Comments from other devices are created by posting straight to
 * the API replacement with the same md5 signature the app computes, so the list can be checked
 * against known content. The tests cover the first page, older rows on scroll to the end, newer
 * rows on pull down and on the shown tab's own reload, and an optimistic local row on send that is
 * later matched to the stored one. They also cover the checks that refuse a post.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.fragment.MatchCommentFragment;
import org.tortefen.sports.models.GameChat;
import org.tortefen.sports.parser.CommentJsonParser;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.EncodingUtil;
import org.tortefen.sports.utils.ZbbUtils;
import org.tortefen.stubs.server.ApiServer;

/** Comments of a game: first page, pulls by comm_id, posting and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class GameCommentTest {
	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	private static MatchCommentFragment comments(GameDetailActivity a) {
		// The first MatchCommentFragment in the activity's fragment manager is the one tested.
		return GameDetailTest.frags(a, MatchCommentFragment.class).get(0);
	}

	private static GameChat chat(MatchCommentFragment f, int i) {
		return (GameChat) GameDetailTest.rows(f).get(i);
	}

	/**
	 * Types into the comment box and taps send, as the user would.
	 */
	private static void send(MatchCommentFragment f, String text) {
		((EditText) f.getView().findViewById(R.id.click_edite)).setText(text);
		f.getView().findViewById(R.id.send_icon).performClick();
	}

	/** Another device posts to the replacement, signed the way the app signs. */
	private static void post(String sid, String text) {
		// The signature is the md5 of mid, name, text and salt joined by underscores, e.g.
		// t_甲_第1条_ followed by the salt.
		String md5 = ZbbUtils.md5("t_甲_" + text + "_" + Config.SALT);
		new JSONParser().getJSONFromUrl(Config.CREATE_POST_URL + "mid=t&uname=" + EncodingUtil.encodeURIComponent("甲") + "&cnt="
				+ EncodingUtil.encodeURIComponent(text) + "&md5=" + md5 + "&sid=" + sid, RuntimeEnvironment.getApplication());
	}

	/** The user scrolls to the list's end: the library's scroll callbacks. */
	private static void scrollToEnd(MatchCommentFragment f, GameDetailActivity a) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.list_comm);
		ListView lv = ptr.getRefreshableView();
		// Reports a first visible row of count-2 with 2 rows visible out of count, so the last row
		// is on screen, and then the idle state that ends the scroll.
		ptr.onScroll(lv, lv.getCount() - 2, 2, lv.getCount());
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppStartTest.run(a, 1500);
		// The load at the end must have finished, leaving the list not refreshing.
		assertFalse(ptr.isRefreshing());
	}

	/** The user pulls down and lets go: the library calls the listener as its touch release does. */
	@SuppressWarnings("unchecked")
	private static void pullDown(MatchCommentFragment f, GameDetailActivity a) throws Exception {
		// The refresh listener is a private field of the library, so it is read by reflection and
		// called directly.
		Field l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		l.setAccessible(true);
		PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.list_comm);
		((PullToRefreshBase.OnRefreshListener2<ListView>) l.get(ptr)).onPullDownToRefresh(ptr);
		AppStartTest.run(a, 1500);
	}

	@Test
	public void commentsLoadOnOpenAndAPostShowsAtOnceThenAsStored() throws Exception {
		AppStartTest.prefs().edit().putString("nickname_setting", "小王").commit();
		GameDetailActivity a = GameDetailTest.open("13303", "g13303");
		MatchCommentFragment f = comments(a);
		List<Object> first = GameDetailTest.rows(f);
		assertEquals("这个进球太漂亮了", ((GameChat) first.get(first.size() - 3)).getContent());
		assertEquals("上港今天状态不错", ((GameChat) first.get(first.size() - 1)).getContent());

		send(f, "绝杀要来了");
		// The sent text appears at once as a local row with id -1, the nickname and the time text
		// 刚刚, before the server answers.
		assertEquals("-1 小王 绝杀要来了 刚刚", chat(f, 0).getId() + " " + chat(f, 0).getName() + " " + chat(f, 0).getContent() + " " + chat(f, 0).getTime());
		AppStartTest.run(a, 2000);
		assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());
		// The stored reply replaces the local row rather than adding a second one.
		assertEquals(first.size() + 1, GameDetailTest.rows(f).size());
		CommentJsonParser stored = new CommentJsonParser();
		stored.parse(Config.BASE_URL + "/post/getPostsForMobile?item_sid=g13303&perPage=1", a);
		GameChat s = stored.getCommList().get(0);
		assertEquals("小王 绝杀要来了", s.getName() + " " + s.getContent());
		// The local row now carries the stored comment's id and floor.
		assertEquals(s.getId() + s.getFloor(), chat(f, 0).getId() + chat(f, 0).getFloor());
	}

	@Test
	public void postNeedsNicknameAndTextAndARefusedPostShowsTheServersMessage() throws Exception {
		GameDetailActivity a = GameDetailTest.open("13303", "g13303");
		MatchCommentFragment f = comments(a);
		int shown = GameDetailTest.rows(f).size();
		send(f, "加油");
		// Without a nickname, send opens nickname setup and leaves both the typed text and the
		// list unchanged.
		assertEquals(NicknameSetupActivity.class.getName(), AppStartTest.name(shadowOf(a).getNextStartedActivity()));
		assertEquals("加油", ((EditText) f.getView().findViewById(R.id.click_edite)).getText().toString());
		assertEquals(shown, GameDetailTest.rows(f).size());

		send(f, "");
		assertEquals("评论不能为空哦,亲！", ShadowToast.getTextOfLatestToast());
		AppStartTest.prefs().edit().putString("nickname_setting", "小王").commit();
		// Spaces get past the empty check and reach the server, whose refusal message is toasted.
		send(f, "  ");
		AppStartTest.run(a, 2000);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollToEndLoadsOlderByCommIdAndPullDownNewer() throws Exception {
		// With 21 posts, the first page holds the newest 20, from 第21条 down to 第2条, and reaching
		// the end loads 第1条 as the 21st row.
		for (int i = 1; i <= 21; i++)
			post("g13366", "第" + i + "条");
		GameDetailActivity a = GameDetailTest.open("13366", "g13366");
		MatchCommentFragment f = comments(a);
		assertEquals(20, GameDetailTest.rows(f).size());
		assertEquals("第21条", chat(f, 0).getContent());
		assertEquals("第2条", chat(f, 19).getContent());
		scrollToEnd(f, a);
		assertEquals(21, GameDetailTest.rows(f).size());
		assertEquals("第1条", chat(f, 20).getContent());
		post("g13366", "第22条");
		// Pulling down adds only the one newer post, at the top.
		pullDown(f, a);
		assertEquals(22, GameDetailTest.rows(f).size());
		assertEquals("第22条", chat(f, 0).getContent());
		assertEquals("第21条", chat(f, 1).getContent());
		// shown, the comment tab reloads the newest by itself; on another tab it doesn't
		GameDetailTest.page(a, 1);
		post("g13366", "第23条");
		// 11 s of clock on the comment tab lets its own reload pick up 第23条; back on tab 0, the
		// same wait leaves 第24条 unseen.
		AppStartTest.run(a, 11000);
		assertEquals("第23条", chat(f, 0).getContent());
		assertEquals(23, GameDetailTest.rows(f).size());
		GameDetailTest.page(a, 0);
		post("g13366", "第24条");
		AppStartTest.run(a, 11000);
		assertEquals("第23条", chat(f, 0).getContent());
	}
}
