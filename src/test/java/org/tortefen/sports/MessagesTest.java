/*
 * Drives the message screen and the reply screen through Robolectric against the local API server,
 * checking what rows show, where taps lead and what is kept. Each test builds its activities with
 * setup() and then calls AppStartTest.run with the activity and a wait value before reading views.
 * Anything a step changes, such as a read mark, a light or a reply, is checked again on a freshly
 * built screen or parser. The tall-screen qualifier leaves room for at least four message rows to
 * be laid out as list children.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.tortefen.sports.parser.RichPostJsonParser;
import org.tortefen.stubs.server.ApiServer;

/** Messages (MessageManageActivity, MessageAdapter) and replies (CommentActivity) against the API replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MessagesTest {

	@BeforeClass
	public static void server() {
		// Started once for the class, before any activity here makes a request.
		ApiServer.start();
	}

	@Before
	public void wifiAndTouch() {
		Launch.wifi();
		// Touch mode is switched on before each test so views react as they would to a finger
		// rather than to a keyboard.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Throws ClassCastException if the id does not belong to a TextView in that row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A new MessageManageActivity is built on each call, so the result shows what was kept, not
	 * what an earlier instance holds in memory.
	 */
	private static MessageManageActivity messages() throws Exception {
		MessageManageActivity a = Robolectric.buildActivity(MessageManageActivity.class).setup().get();
		AppStartTest.run(a, 1500);
		return a;
	}

	private static View row(Activity a, int i) {
		// The main looper is idled first so list changes posted by a click are laid out before the
		// row is read. getChildAt counts laid-out children, not adapter positions.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) a.findViewById(R.id.msg_list)).getChildAt(i);
	}

	@Test
	public void sideMenuOpensRepliesNewestFirstWhoseResourcesOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStartTest.run(main, 2000);
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.list_menu);
		View entry = null;
		// The loop stops at the first visible menu child whose text contains the messages label.
		for (int i = 0; i < menu.getChildCount() && entry == null; i++) {
			if (AppStartTest.text(menu.getChildAt(i)).contains(main.getString(R.string.menu_msg))) entry = menu.getChildAt(i);
		}
		int pos = menu.getPositionForView(entry);
		// The click passes the entry's position and id, so the menu's item listener gets the same
		// arguments a real tap would give it.
		menu.performItemClick(entry, pos, menu.getItemIdAtPosition(pos));
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageManageActivity.class.getName(), in.getComponent().getClassName());
		// Building from the captured intent gives the message screen exactly the extras the menu
		// sent.
		MessageManageActivity a = Robolectric.buildActivity(MessageManageActivity.class, in).setup().get();
		AppStartTest.run(a, 1500);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			View r = row(a, i);
			// Each row folds into user:content>title plus a visibility value. The trailing 0 is
			// View.VISIBLE, so all four rows start marked as new.
			rows.add(text(r, R.id.last_floor_username) + ":" + text(r, R.id.last_floor_content) + ">" + text(r, R.id.res_title) + " " + r.findViewById(R.id.new_msg).getVisibility());
		}
		assertEquals(Arrays.asList("篮球控:说得有道理 //@我 这篇分析不错>绿军险胜热火 皮尔斯砍28分 0", "摄影迷:第三张最好 //@我 照片拍得真清楚>绿军险胜热火 精彩瞬间 0",
				"真理粉:这球我看了十遍 //@我 皮尔斯太准了>皮尔斯28分集锦 0", "老球迷:同意，绝杀太精彩 //@我 国安这场踢得真好>北京国安 vs 广州恒大 0"), rows);
		// There is one entry per row: target activity, extra key and expected sid. Tapping row i's
		// resource area must start opens[i].
		String[][] opens = { { NewsDetailActivity.class.getName(), "news_sid", "n101" }, { GalleryActivity.class.getName(), "album_sid", "a201" },
				{ VideoDetailActivity.class.getName(), "video_sid", "v504" }, { GameDetailActivity.class.getName(), "game_sid", "g13301" } };
		for (int i = 0; i < 4; i++) {
			row(a, i).findViewById(R.id.res_area).performClick();
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(opens[i][0], open.getComponent().getClassName());
			assertEquals(opens[i][2], open.getStringExtra(opens[i][1]));
			// The tap alone hides that row's new mark, without rebuilding the screen.
			assertEquals(View.GONE, row(a, i).findViewById(R.id.new_msg).getVisibility());
		}
		// A freshly built message screen still shows row 0 as read, so the read state outlived the
		// view.
		assertEquals(View.GONE, row(messages(), 0).findViewById(R.id.new_msg).getVisibility());
	}

	@Test
	public void lightIsSentOnceAndCountsUp() throws Exception {
		MessageManageActivity a = messages();
		// The current count is read first, so the test holds for whatever number the server starts
		// with.
		int good = Integer.parseInt(text(row(a, 0), R.id.dig_num));
		row(a, 0).findViewById(R.id.dig_area).performClick();
		assertEquals("点亮成功", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(good + 1), text(row(a, 0), R.id.dig_num));
		assertTrue(row(a, 0).findViewById(R.id.dig_num).isSelected());
		// A second tap gives the already-lit toast and leaves the count at good + 1.
		row(a, 0).findViewById(R.id.dig_area).performClick();
		assertEquals("已经亮过本评论了", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(good + 1), text(row(a, 0), R.id.dig_num));
		// The wait lets any pending request finish. The rebuilt screen must then show good + 1,
		// which means the light was counted once.
		AppStartTest.run(a, 1000);
		assertEquals(String.valueOf(good + 1), text(row(messages(), 0), R.id.dig_num));
	}

	/**
	 * Opens CommentActivity from the given row's reply area, using the intent the message screen
	 * built.
	 */
	private CommentActivity reply(int row) throws Exception {
		MessageManageActivity a = messages();
		row(a, row).findViewById(R.id.reply_area).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(CommentActivity.class, in).setup().get();
	}

	private static String send(CommentActivity c, String text) throws Exception {
		((TextView) c.findViewById(R.id.comment_edit)).setText(text);
		// The latest toast is read only after the wait, so it reflects the send's outcome rather
		// than an earlier toast.
		c.findViewById(R.id.comment_send).performClick();
		AppStartTest.run(c, 1000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void replyFromMessagesIsStoredUnderTheItem() throws Exception {
		// A nickname is stored first; without one, sending starts NicknameSetupActivity instead,
		// as the next test shows.
		AppStartTest.prefs().edit().putString("nickname_setting", "小明").commit();
		CommentActivity c = reply(2);
		// The quote line is built from row 2's user and content.
		assertEquals("@真理粉: 这球我看了十遍", ((TextView) c.findViewById(R.id.comment_quote)).getText().toString());
		assertEquals("发表成功", send(c, "同感 & 赞"));
		assertTrue(c.isFinishing());
		// Row 2 points at video v504 in the opens table above, so the reply must be listed under
		// that item.
		Intent in = new Intent(c, CommentReplyActivity.class).putExtra("item_sid", "v504");
		Activity list = Robolectric.buildActivity(CommentReplyActivity.class, in).setup().get();
		AppStartTest.run(list, 1500);
		// The reply shows up with the stored nickname and its floor label in the rendered window
		// text.
		assertTrue(AppStartTest.text(list.getWindow().getDecorView()).contains("小明（3楼）: 同感 & 赞"));
		RichPostJsonParser p = new RichPostJsonParser();
		p.parse(org.tortefen.sports.utils.Config.BASE_URL + "/post/getPostsForMobile?item_sid=v504", c);
		// The newest post's quoted reply holds the content of the message that was answered.
		assertEquals("这球我看了十遍", p.getPostList().get(0).getReply().getContent());
	}

	@Test
	public void replyRejectsEmptyAsksNicknameAndShowsServerRefusal() throws Exception {
		CommentActivity c = reply(3);
		// Empty text is refused with a toast, and no activity is started.
		assertEquals("评论不能为空哦,亲！", send(c, ""));
		assertNull(shadowOf(c).getNextStartedActivity());
		((TextView) c.findViewById(R.id.comment_edit)).setText("先起个名字");
		// With no nickname stored, send starts NicknameSetupActivity and keeps the typed text in
		// the edit box.
		c.findViewById(R.id.comment_send).performClick();
		assertEquals(NicknameSetupActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals("先起个名字", ((TextView) c.findViewById(R.id.comment_edit)).getText().toString());
		AppStartTest.prefs().edit().putString("nickname_setting", "小明").commit();
		// Two spaces get past the empty-text check, whose message differs. The screen stays open
		// with send enabled, so the user can retry.
		assertEquals("评论内容不能为空", send(c, "  "));
		assertFalse(c.isFinishing());
		assertTrue(c.findViewById(R.id.comment_send).isEnabled());
	}
}
