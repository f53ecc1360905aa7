/*
 * Posts a reply to one comment. The target's sid, reply id, author and text come in the intent
 * extras, and the author and text are shown as a quote. The send button runs ZbbUtils.postComment
 * off the main thread with the stored nickname.
 */
package org.tortefen.sports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import org.tortefen.sports.utils.ZbbUtils;

/**
 * Replies to one comment: shows it quoted and posts the reply with its md5.
 */
public class CommentActivity extends BaseActivity {
	private static final String TAG = "CommentActivity";
	private String mCommSid, mReplyId;
	private String mNickname;
	private EditText mCommEdit;
	private Button mSendBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		Bundle bundle = getIntent().getExtras();
		// Both ids are passed unchanged to postComment.
		mCommSid = bundle.getString("commSid");
		mReplyId = bundle.getString("replyId");

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.title_comment);

		((TextView) findViewById(R.id.comment_quote)).setText("@" + bundle.getString("replyUser") + ": "
				+ bundle.getString("replyCont"));
		mCommEdit = (EditText) findViewById(R.id.comment_edit);
		mSendBtn = (Button) findViewById(R.id.comment_send);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mCommEdit.getText().toString();
				// Only an exactly empty box is refused; text made only of spaces is sent.
				if (content.equals("")) {
					Toast.makeText(CommentActivity.this, "评论不能为空哦,亲！", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CommentActivity.this);
				mNickname = settings.getString(NicknameSetupActivity.PREF_NICKNAME, "");
				// Without a nickname the text stays in the box while the nickname screen opens.
				if (mNickname.equals("")) {
					startActivityForResult(new Intent(CommentActivity.this, NicknameSetupActivity.class), 1);
					return;
				}
				// Disabled until the post returns, so repeated taps cannot send the same reply
				// twice.
				mSendBtn.setEnabled(false);
				new SendReplyTask().execute(mNickname, content);
			}
		});
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_comment;
	}

	/** Returns {status, msg}; status 0 is a stored reply. */
	private class SendReplyTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// Runs on a worker thread. params are the nickname and the text, in the order
			// execute() got them.
			return ZbbUtils.postComment(CommentActivity.this, params[0], params[1], mCommSid, mReplyId);
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The button is re-enabled whatever the result and the server's message is shown. Only
			// status "0" closes the screen, so after a failure the text stays for another try.
			mSendBtn.setEnabled(true);
			Toast.makeText(CommentActivity.this, result[1], Toast.LENGTH_SHORT).show();
			if (result[0].equals("0"))
				finish();
		}
	}
}
