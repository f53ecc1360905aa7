package org.tortefen.sports;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

/**
 * Edits the nickname used for comments (preference "nickname_setting"); an empty name is refused,
 * a saved one returns RESULT_OK (extra "nickname") to the caller.
 */
public class NicknameSetupActivity extends BaseActivity {
	private static final String TAG = "NicknameSetupActivity";
	public static final String PREF_NICKNAME = "nickname_setting";
	private EditText mNicknameEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_setup);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.title_nickname);

		mNicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		mNicknameEdit.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_NICKNAME, ""));
		findViewById(R.id.nickname_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNickname();
			}
		});
	}

	private void saveNickname() {
		String nickname = mNicknameEdit.getText().toString().trim();
		if (nickname.length() == 0) {
			Toast.makeText(this, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREF_NICKNAME, nickname).commit();
		Toast.makeText(this, R.string.nickname_saved, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK, new Intent().putExtra("nickname", nickname));
		finish();
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_nickname;
	}
}
