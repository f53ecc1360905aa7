/*
 * Screen that holds one CommentReplyFragment, with an up button that closes it.
 */
package org.tortefen.sports;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

import org.tortefen.sports.fragment.CommentReplyFragment;

/**
 * Hosts CommentReplyFragment for the item named by the extra "item_sid" (none: an empty item).
 */
public class CommentReplyActivity extends BaseActivity {
	private static final String TAG = "CommentReplyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		// On recreation, the fragment manager restores the fragment already in reply_container.
		// Adding it only on first creation therefore keeps a single copy.
		if (savedInstanceState == null) {
			String itemSid = getIntent().getStringExtra("item_sid");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.reply_container, CommentReplyFragment.newInstance(itemSid == null ? "" : itemSid))
					.commit();
		}
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_comment_reply;
	}
}
