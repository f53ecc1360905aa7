package org.tortefen.sports;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import org.tortefen.sports.dbHandler.GameDbHandler;

/**
 * Base of the app's screens: an ActionBarSherlock activity with the sliding menu, which stays shut
 * unless a screen (MainActivity) turns it on. The title comes from getTitleResourceId (0: none).
 */
public abstract class BaseActivity extends SlidingFragmentActivity {
	private static final String TAG = "BaseActivity";

	protected GameDbHandler dbHandler;

	public abstract int getTitleResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getTitleResourceId() != 0) {
			setTitle(getTitleResourceId());
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/** The form the screens call; ActionBarSherlock's call is requestWindowFeature(long). */
	public void supportRequestWindowFeature(int featureId) {
		requestWindowFeature((long) featureId);
	}

	protected void initDbHandler() {
		if (dbHandler == null) {
			dbHandler = new GameDbHandler(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHandler != null) {
			dbHandler.close();
		}
	}
}
