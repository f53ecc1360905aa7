package org.tortefen.sports;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;
import com.umeng.fb.FeedbackAgent;

import org.tortefen.sports.fragment.BaseFragment;
import org.tortefen.sports.fragment.ChannelFragment;
import org.tortefen.sports.fragment.MainContentHotFragment;
import org.tortefen.sports.fragment.MainFragment;
import org.tortefen.sports.fragment.SportMenuFragment;
import org.tortefen.sports.models.CommentMessage;
import org.tortefen.sports.parser.MessageJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * The main screen: the content fragment (MainFragment first) over the side menu
 * (SportMenuFragment). The action bar's custom view shows the chosen sport; a tap on it opens
 * SportCategoryActivity, and the icon beside it toggles the menu.
 */
public class MainActivity extends BaseActivity implements MainFragment.OnChannelFilterTextChangedListener,
		MainContentHotFragment.OnProgressBarChangeListener {
	private static final String TAG = "MainActivity";
	private static final String MESSAGE_URL = Config.BASE_URL + "/post/getMessagesForMobile?mid=";
	/** SportCategoryActivity: "name" and "path" of the pick; path "null" keeps the current sport. */
	private static final int REQUEST_SPORT_CATEGORY = 1;
	/** GameDetailActivity opened from the match and score lists. */
	public static final int REQUEST_GAME_DETAIL = 2;
	/** UnitedSearchActivity opened by MainFragment's search item: "name" and "path" of the pick. */
	public static final int REQUEST_SEARCH = 5;
	/** GameDetailActivity opened from the recommendations. */
	public static final int REQUEST_RECOMMEND_GAME = 101;

	private Fragment mContent;
	private MainFragment mMainContent;
	private ChannelFragment mChannelFragment;
	private SportMenuFragment mMenuFragment;
	private TextView mChannelText;
	private FeedbackAgent mAgent;
	private GDTNativeAdDataRef mAdDataRef;
	private boolean mExistNoReadMsg = false;
	private AsyncTask<String, Void, Boolean> mMsgTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.activity_main_menu);
		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(true);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		initActionBarView();

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			mMainContent = new MainFragment();
			mContent = mMainContent;
			mMenuFragment = new SportMenuFragment();
			fm.beginTransaction().replace(R.id.main_content, mContent)
					.replace(R.id.main_menu, mMenuFragment).commit();
		} else {
			mContent = fm.findFragmentById(R.id.main_content);
			mMenuFragment = (SportMenuFragment) fm.findFragmentById(R.id.main_menu);
			if (mContent instanceof MainFragment) {
				mMainContent = (MainFragment) mContent;
			} else if (mContent instanceof ChannelFragment) {
				mChannelFragment = (ChannelFragment) mContent;
			}
		}
		mAgent = new FeedbackAgent(this);
		mAgent.sync();
	}

	private void initActionBarView() {
		View view = getLayoutInflater().inflate(R.layout.abs_action_bar_main, null);
		mChannelText = (TextView) view.findViewById(R.id.channel_title);
		view.findViewById(R.id.menu_toggle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		view.findViewById(R.id.channel_title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, SportCategoryActivity.class);
				in.putExtra("filter_text", mChannelText.getText().toString());
				startActivityForResult(in, REQUEST_SPORT_CATEGORY);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMsgTask = new CheckNoReadMsgTask().execute(MESSAGE_URL + ZbbUtils.getUniqueDeviceId(this));
	}

	@Override
	protected void onDestroy() {
		if (mMsgTask != null) {
			mMsgTask.cancel(true);
		}
		if (mContent instanceof MainFragment) {
			((MainFragment) mContent).stopAsyncTask();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.printLog(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
		switch (requestCode) {
		case REQUEST_SPORT_CATEGORY:
		case REQUEST_SEARCH:
			if (data != null) {
				onSportPicked(data.getStringExtra("name"), data.getStringExtra("path"));
			}
			break;
		case REQUEST_GAME_DETAIL:
			if (mMainContent != null && mMainContent.isAdded()) {
				mMainContent.refreshMainHotFragment();
			}
			break;
		case REQUEST_RECOMMEND_GAME:
			if (mContent instanceof BaseFragment && mContent.isAdded()) {
				((BaseFragment) mContent).loadInitData();
			}
			break;
		}
	}

	/** A new sport reloads MainFragment's tabs; an empty or "null" path keeps the current one. */
	private void onSportPicked(String name, String path) {
		Utils.printLog(TAG, "onSportPicked " + name + " " + path);
		if (name == null || path == null || path.equals("") || path.equals("null")) {
			return;
		}
		onChannelFilterTextChanged(name);
		if (mMainContent != null && mMainContent.isAdded()) {
			mMainContent.onDrawerChanged(path, name);
		}
	}

	/** Shows the fragment as the content and closes the menu. */
	public void switchContent(Fragment fragment) {
		if (mContent instanceof MainFragment && mContent != fragment) {
			((MainFragment) mContent).stopAsyncTask();
		}
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onChannelFilterTextChanged(String text) {
		mChannelText.setText(text);
	}

	/** A list started or stopped loading: MainFragment's refresh item shows the spinner meanwhile. */
	@Override
	public void onProgressBarChanged(boolean isChanged, boolean once) {
		if (mMainContent != null && mMainContent.isAdded()) {
			mMainContent.setRefreshing(isChanged);
			invalidateOptionsMenu();
		}
	}

	public MainFragment getmMainContent() {
		return mMainContent;
	}

	public void setmMainContent(MainFragment mMainContent) {
		this.mMainContent = mMainContent;
	}

	public ChannelFragment getChannelFragment() {
		return mChannelFragment;
	}

	public void setChannelFragment(ChannelFragment channelFragment) {
		mChannelFragment = channelFragment;
	}

	public void startFbActivity() {
		mAgent.startFeedbackActivity();
	}

	/** Whether the server holds replies newer than the last ones read in MessageManageActivity. */
	public boolean isExistNoReadMsg() {
		return mExistNoReadMsg;
	}

	/** The native ad shown in the recommendations. */
	public void setAdDataRef(GDTNativeAdDataRef adDataRef) {
		mAdDataRef = adDataRef;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.app_name;
	}

	private class CheckNoReadMsgTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... urls) {
			MessageJsonParser parser = new MessageJsonParser();
			parser.parse(urls[0], MainActivity.this);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			int lastReadId = settings.getInt(MessageManageActivity.PREF_LAST_READ_MSG_ID, 0);
			for (CommentMessage msg : parser.getPostList()) {
				if (msg.getId() > lastReadId) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean exist) {
			Utils.printLog(TAG, "isExistNoReadMsg " + exist);
			if (exist != mExistNoReadMsg) {
				mExistNoReadMsg = exist;
				if (mMenuFragment != null && mMenuFragment.isAdded()) {
					mMenuFragment.invalidateMenu();
				}
			}
		}
	}
}
