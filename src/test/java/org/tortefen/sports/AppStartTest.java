/*
 * Robolectric tests that start the launch screen, the wizard and the main screen through their
 * activity lifecycles against the local API replacement, with wifi set before each test. They
 * check what each screen starts next, what a first launch writes into default shared preferences
 * and the files directory, and how a splash tap holds back the next screen until the web page
 * returns. They also check what text the main screen renders. The static helpers run, name, prefs
 * and text are reused by the other test classes of the package.
 */
package org.tortefen.sports;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.tortefen.providers.downloads.DownloadService;
import org.tortefen.stubs.server.ApiServer;

import cn.jpush.android.api.JPushInterface;

/** Launch, wizard and the main screen, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Before
	public void wifi() {
		Launch.wifi();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Lets the clock run for ms, giving background loads real time; returns the next started activity. */
	static Intent run(Activity activity, int ms) throws InterruptedException {
		Intent next = null;
		// Each step sleeps 60 ms of real time so background threads can progress, then moves the
		// main looper clock on 250 ms, and it stops at the first started activity. For ms 5000
		// that is at most 20 steps, about 1.2 s of real time, and null comes back if nothing
		// started.
		for (int t = 0; t < ms && next == null; t += 250) {
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchStoresConfigAndOpensWizard() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(DownloadService.class.getName(), name(shadowOf(welcome).getNextStartedService()));
		assertTrue(JPushInterface.sCalls.contains("init"));
		Intent next = run(welcome, 5000);
		assertEquals(WizardActivity.class.getName(), name(next));
		assertTrue(next.getBooleanExtra("is_update", false));
		// The value ApiServer.start() returns is the served address prefix that the stored URL
		// must begin with.
		assertTrue(prefs().getString("sop_cast_url", "").startsWith(ApiServer.start()));
		assertTrue(prefs().getInt("splash_version", 0) > 0);
		assertTrue(new File(welcome.getFilesDir(), "splash.jpg").exists());
	}

	@Test
	public void laterLaunchShowsSplashWhoseTapOpensWebThenMain() throws Exception {
		prefs().edit().putBoolean("wizard_mode", false).commit();
		// A first launch outside wizard mode is run through to MainActivity before the launch
		// whose splash is checked.
		assertEquals(MainActivity.class.getName(), name(run(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 5000)));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		run(welcome, 1500);
		View splash = welcome.findViewById(R.id.adimg);
		assertEquals(View.VISIBLE, splash.getVisibility());
		splash.performClick();
		Intent web = shadowOf(welcome).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), name(web));
		assertEquals(prefs().getString("splash_link", null), web.getStringExtra("url"));
		// After the tap nothing else starts, even in 5 s of clock, until the web page's result
		// arrives.
		assertNull(run(welcome, 5000));
		shadowOf(welcome).receiveResult(web, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), name(shadowOf(welcome).getNextStartedActivity()));

		// wizard mode: the tap holds back the wizard too; back on the splash opens nothing later
		prefs().edit().putBoolean("wizard_mode", true).commit();
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		run(welcome, 1500);
		welcome.findViewById(R.id.adimg).performClick();
		assertEquals(WebViewActivity.class.getName(), name(shadowOf(welcome).getNextStartedActivity()));
		assertNull(run(welcome, 5000));
		// A launch that is left by back and then destroyed must start nothing afterwards.
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		run(left.get(), 1000);
		left.get().onBackPressed();
		left.pause().stop().destroy();
		assertNull(run(left.get(), 5000));
	}

	@Test
	public void wizardLeavesWizardModeAndOpensMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class).putExtra("is_update", true);
		Activity wizard = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
		wizard.findViewById(R.id.wizard_start).performClick();
		assertFalse(prefs().getBoolean("wizard_mode", true));
		Intent main = shadowOf(wizard).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), name(main));
		assertTrue(main.getBooleanExtra("is_update", false));
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void mainScreenShowsServedTabsAndMatches() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(main, 3000);
		String screen = text(main.getWindow().getDecorView());
		// The screen text is the failure message, so a missing label shows what was actually
		// rendered.
		assertTrue(screen, screen.contains("全部运动"));
		for (String tab : new String[] { "比赛", "精选视频", "录像集锦", "图集", "新闻" }) {
			assertTrue(tab, screen.contains(tab));
		}
		assertTrue(screen, screen.contains("凯尔特人 vs 热火"));
	}

	/**
	 * Collects the text of every TextView under the view, depth first, each followed by a newline;
	 * callers compare it exactly, so a row with one label yields that label plus a newline.
	 */
	static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(text(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
