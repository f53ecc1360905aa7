/*
 * Loads the comments of the item whose sid comes in the arguments, through CommentJsonParser, and
 * lists each as name, floor and content in a plain ArrayAdapter; the send button posts the box's
 * text through ZbbUtils.postComment. loadInitData starts the load and runs from onActivityCreated
 * and again after a post the server accepts, so the new comment shows up in the reloaded list.
 * Posting needs nonblank text and a stored nickname, or it only toasts or opens
 * NicknameSetupActivity. The send button stays disabled while a post is running.
 */
package org.tortefen.sports.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.NicknameSetupActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.models.GameChat;
import org.tortefen.sports.parser.CommentJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.EncodingUtil;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * The comments on one item (argument "item_sid"), newest first, and a box to add one.
 */
public class CommentReplyFragment extends BaseFragment {
	private static final String TAG = "CommentReplyFragment";
	/**
	 * loadInitData appends the URL-encoded item sid after "item_sid="; perPage=20 asks for twenty
	 * comments per page.
	 */
	private static final String COMMENT_URL = Config.BASE_URL + "/post/getPostsForMobile?perPage=20&item_sid=";

	/**
	 * Stays empty when the arguments carry no sid, so the request then ends with "item_sid=".
	 */
	private String mItemSid = "";
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;
	private View mProgress;
	private View mEmpty;
	private EditText mEdit;
	private Button mSendBtn;
	private AsyncTask<String, Void, List<GameChat>> mLoadTask;

	public static CommentReplyFragment newInstance(String itemSid) {
		CommentReplyFragment f = new CommentReplyFragment();
		Bundle args = new Bundle();
		args.putString("item_sid", itemSid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comment_reply, container, false);
		mListView = (ListView) v.findViewById(R.id.reply_list);
		mProgress = v.findViewById(R.id.reply_progress);
		mEmpty = v.findViewById(R.id.reply_empty);
		mEdit = (EditText) v.findViewById(R.id.reply_edit);
		mSendBtn = (Button) v.findViewById(R.id.reply_send);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Missing arguments or a missing sid keep the empty default instead of storing null.
		if (getArguments() != null && getArguments().getString("item_sid") != null) {
			mItemSid = getArguments().getString("item_sid");
		}
		// A new empty adapter is made for each created view and filled by LoadCommentTask.
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		loadInitData();
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_comment_reply;
	}

	@Override
	public void loadInitData() {
		mProgress.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
		// The sid is URL-encoded so characters such as & or spaces cannot break the query string.
		mLoadTask = new LoadCommentTask().execute(COMMENT_URL + EncodingUtil.encodeURIComponent(mItemSid));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mLoadTask != null) {
			// Only the load is cancelled here; a cancelled task skips onPostExecute and so leaves
			// the views alone.
			mLoadTask.cancel(true);
		}
	}

	private void sendComment() {
		String content = mEdit.getText().toString();
		// Whitespace-only text such as "   " counts as empty and only toasts.
		if (content.trim().equals("")) {
			Toast.makeText(getActivity(), R.string.comment_reply_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String nickname = settings.getString(NicknameSetupActivity.PREF_NICKNAME, "");
		// Without a nickname the text stays in the box while the nickname screen opens.
		if (nickname.equals("")) {
			startActivity(new Intent(getActivity(), NicknameSetupActivity.class));
			return;
		}
		// Disabled until SendCommentTask's onPostExecute, so repeated taps cannot post the same
		// text twice meanwhile.
		mSendBtn.setEnabled(false);
		new SendCommentTask().execute(nickname, content);
	}

	private class LoadCommentTask extends AsyncTask<String, Void, List<GameChat>> {
		@Override
		protected List<GameChat> doInBackground(String... urls) {
			CommentJsonParser parser = new CommentJsonParser();
			// Runs on the task's thread; the activity's application context is read here.
			parser.parse(urls[0], getActivity().getApplicationContext());
			return parser.getCommList();
		}

		@Override
		protected void onPostExecute(List<GameChat> comments) {
			mProgress.setVisibility(View.GONE);
			// Clearing first makes each load replace the whole list instead of appending to it.
			mAdapter.clear();
			for (GameChat chat : comments) {
				// For name "abc", floor 3 and content "hi" the row reads "abc（3）: hi".
				mAdapter.add(chat.getName() + "（" + chat.getFloor() + "）: " + chat.getContent());
			}
			mAdapter.notifyDataSetChanged();
			// The empty view shows only when the server returned no comments.
			mEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** Returns {status, msg}; status 0 is a stored comment. */
	private class SendCommentTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// params[0] is the nickname and params[1] the text, in the order sendComment passes
			// them.
			return ZbbUtils.postComment(getActivity(), params[0], params[1], mItemSid, null);
		}

		@Override
		protected void onPostExecute(String[] result) {
			mSendBtn.setEnabled(true);
			// The server's message in result[1] is toasted whatever the status.
			Toast.makeText(getActivity(), result[1], Toast.LENGTH_SHORT).show();
			// Only status "0" clears the box and reloads the list; any other status leaves the
			// text for another try.
			if (result[0].equals("0")) {
				mEdit.setText("");
				loadInitData();
			}
		}
	}
}
