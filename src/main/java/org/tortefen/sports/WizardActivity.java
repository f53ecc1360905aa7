/*
 * Shows a start button that commits wizard_mode as false, opens MainActivity with the is_update
 * flag it was launched with, fades across and finishes itself so back does not return here.
 */
package org.tortefen.sports;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import org.tortefen.sports.utils.Utils;

/**
 * The first-run screen. Its start button leaves wizard mode (preference "wizard_mode") and opens
 * MainActivity, passing on "is_update" from WelcomeActivity.
 */
public class WizardActivity extends BaseActivity {
	private static final String TAG = "WizardActivity";

	private boolean mIsUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// super.onCreate.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
		mIsUpdate = getIntent().getBooleanExtra("is_update", false);
		findViewById(R.id.wizard_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWizard();
			}
		});
	}

	private void finishWizard() {
		Utils.printLog(TAG, "finishWizard is_update " + mIsUpdate);
		// commit writes the preference synchronously, before the next screen is started.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("wizard_mode", false).commit();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("is_update", mIsUpdate);
		startActivity(intent);
		// Called right after startActivity so the fade replaces the default transition.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		finish();
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_wizard;
	}
}
