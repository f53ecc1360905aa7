package org.tortefen.sports;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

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

	/** A screen that shows its home item as "up" goes back to the one that opened it. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home
				&& (getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
