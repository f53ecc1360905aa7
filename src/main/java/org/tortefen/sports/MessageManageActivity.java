package org.tortefen.sports;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import java.util.List;

import org.tortefen.sports.adapters.MessageAdapter;
import org.tortefen.sports.models.CommentMessage;
import org.tortefen.sports.parser.MessageJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * The replies to this device's comments, newest first; those newer than the last visit are marked new.
 */
public class MessageManageActivity extends BaseActivity {
	private static final String TAG = "MessageManageActivity";
	private static final String MESSAGE_URL = Config.BASE_URL + "/post/getMessagesForMobile?mid=";
	/** The highest message id shown so far: served messages above it are new. */
	public static final String PREF_LAST_READ_MSG_ID = "last_read_msg_id";
	private MessageAdapter mAdapter;
	private View mProgress;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_manage);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.title_message);

		mProgress = findViewById(R.id.msg_progress);
		mListView = (ListView) findViewById(R.id.msg_list);
		mAdapter = new MessageAdapter(this);
		mListView.setAdapter(mAdapter);

		new LoadMessageTask().execute(MESSAGE_URL + ZbbUtils.getUniqueDeviceId(this));
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_message;
	}

	private class LoadMessageTask extends AsyncTask<String, Void, List<CommentMessage>> {
		@Override
		protected List<CommentMessage> doInBackground(String... params) {
			MessageJsonParser parser = new MessageJsonParser();
			parser.parse(params[0], MessageManageActivity.this);
			return parser.getPostList();
		}

		@Override
		protected void onPostExecute(List<CommentMessage> msgs) {
			mProgress.setVisibility(View.GONE);
			mListView.setEmptyView(findViewById(R.id.msg_empty));
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MessageManageActivity.this);
			int lastReadId = settings.getInt(PREF_LAST_READ_MSG_ID, 0);
			int maxId = lastReadId;
			for (CommentMessage msg : msgs) {
				msg.setRead(msg.getId() <= lastReadId);
				maxId = Math.max(maxId, msg.getId());
				mAdapter.addItem(msg);
			}
			mAdapter.notifyDataSetChanged();
			settings.edit().putInt(PREF_LAST_READ_MSG_ID, maxId).commit();
		}
	}
}
