/*
 * Builds the screen from the preferences XML and, on each resume, sets the nickname entry's
 * summary from the stored nickname or a "none" text. The up button finishes the screen.
 */
package org.tortefen.sports;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Settings (res/xml/preferences.xml): thumbnails in lists and reloading the sport categories,
 * read through ZbbUtils, and the nickname, edited in NicknameSetupActivity.
 */
public class ZbbPreferenceActivity extends SherlockPreferenceActivity {
	private static final String TAG = "ZbbPreferenceActivity";
	/**
	 * Key of the nickname entry in the XML; the value itself is read under
	 * NicknameSetupActivity.PREF_NICKNAME.
	 */
	private static final String KEY_NICKNAME = "nickname";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.menu_settings);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// the nickname may have changed in NicknameSetupActivity
		String nickname = PreferenceManager.getDefaultSharedPreferences(this).getString(
				NicknameSetupActivity.PREF_NICKNAME, "");
		Preference pref = findPreference(KEY_NICKNAME);
		// An empty stored nickname, which is also the default when none is stored, shows the
		// "none" text.
		pref.setSummary(nickname.length() > 0 ? nickname : getString(R.string.pref_nickname_none));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen, returning to whichever screen opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
