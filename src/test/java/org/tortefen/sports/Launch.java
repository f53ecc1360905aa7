/*
 * Drives the app the way a device would, for looking at its screens by hand. It starts the API
 * server, reports Wi-Fi, and builds the first intent either from the launcher entry or from the
 * activity and extras system properties. The loop then builds each activity and advances the
 * paused main looper in 250 ms steps, sleeping in real time between steps, until the activity
 * starts another in-app activity or the steps run out. Each screen is saved as a PNG and as a text
 * dump of its view tree. The count field, shared by launch and save, numbers the files and caps
 * the run.
 */
package org.tortefen.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.tortefen.stubs.server.ApiServer;

/**
 * The start: plays the host's part. Starts the API replacement, launches the manifest's launcher
 * activity (or -Dactivity=class -Dextras=k=v,... by explicit intent), lets the clock run and follows
 * each activity the app starts by itself, writing target/screens/NN-Name.png and NN-Name.txt.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	/**
	 * Bounds the chain, so activities that keep starting one another still end the run.
	 */
	private static final int MAX_SCREENS = 6;
	/**
	 * The wait ends early as soon as the activity starts another one.
	 */
	private static final int STEPS = 24; // 250 ms each: 6 s of clock per screen
	private final File dir = new File("target/screens");
	/**
	 * Screens saved so far. save increments it before formatting, so the first file is numbered
	 * 01.
	 */
	private int count;

	@Test
	public void launch() throws Exception {
		ApiServer.start();
		wifi();
		dir.mkdirs();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent;
		String name = System.getProperty("activity");
		if (name == null || name.isEmpty()) {
			// getLaunchIntentForPackage can return null when the manifest has no launcher
			// activity; the loop below then saves nothing.
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		} else {
			intent = new Intent().setComponent(new ComponentName(pkg, name));
			String extras = System.getProperty("extras", "");
			// For example, -Dextras=a=1,b=x=y gives a="1" and b="x=y", since only the first '='
			// splits a pair. Pairs with no '=', or starting with '=', are skipped because eq must
			// be above 0. Values cannot contain commas.
			for (String pair : extras.split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		while (intent != null && count < MAX_SCREENS) {
			// setup drives the activity through create, start and resume to visible, so its decor
			// view has a size when it is drawn.
			Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			Intent next = null;
			for (int i = 0; i < STEPS && next == null; i++) {
				Thread.sleep(100); // background loads run on real threads
				// Moves the fake clock on by 250 ms and runs each main-thread message that comes
				// due in that time.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				next = shadowOf(activity).getNextStartedActivity();
				// An intent with no component (an implicit one, such as a browser view) cannot be
				// turned into an activity class. It is logged and dropped, and the wait goes on.
				if (next != null && next.getComponent() == null) {
					System.out.println("Launch: leaves the app: " + next);
					next = null;
				}
			}
			// The screen is saved even when nothing was started; intent then becomes null and the
			// loop ends.
			save(activity);
			intent = next;
		}
	}

	/** The device is on Wi-Fi (Robolectric's default network is a slow mobile one). */
	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The cast is not checked at runtime; a class that is not an Activity fails only when
		// Robolectric tries to build it.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private void save(Activity activity) throws Exception {
		// E.g. the third screen, a MainActivity, becomes 03-MainActivity.
		String base = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		// createBitmap throws when the decor view has zero width or height, so this relies on
		// setup having laid the view out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, base + ".txt"), "UTF-8")) {
			dump(root, "", out);
		}
		System.out.println("Launch: " + base);
	}

	private static void dump(View view, String indent, PrintWriter out) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// left out entirely.
		if (!view.isShown()) {
			return;
		}
		// View.NO_ID is -1, so only views with a real id get a " #name" suffix.
		String id = view.getId() > 0 ? safeName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of nesting adds two spaces of indent.
				dump(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	private static String safeName(View view) {
		try {
			// Ids with no resource entry, such as generated ones, make getResourceEntryName throw;
			// the view is then written without a name.
			return " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
