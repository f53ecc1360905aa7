/*
 * Shows one game as tabs. After the game's nav list is fetched off the main thread, the pager gets
 * text cast and comments as its first two tabs, then one tab per nav the server returned. Each tab
 * is a fragment built on demand with the game's id, sid and name. The comment tab's periodic
 * reload runs only while that tab is shown and the screen is resumed. The nested fragments are the
 * TV links list, the box score table and a one-row entry into recordings or highlights.
 */
package org.tortefen.sports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tortefen.sports.fragment.MatchChatFragment;
import org.tortefen.sports.fragment.MatchCommentFragment;
import org.tortefen.sports.interfaces.OnRequestCallbackListener;
import org.tortefen.sports.loader.MatchDataLoader;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.parser.ChannerlTvJsonParser;
import org.tortefen.sports.parser.NavJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * One game: text cast and comments, then one tab per other nav the game has (NavJsonParser).
 */
public class GameDetailActivity extends BaseActivity {
	private static final String TAG = "GameDetailActivity";
	private static final String GAME_NAV_URL = Config.BASE_URL + "/mobileApi/gameNav?sid=";

	/**
	 * Tab titles by nav key. A key that is not in this map gives a null page title.
	 */
	public static final Map<String, String> NAV_CH_DESC;
	static {
		Map<String, String> navs = new HashMap<String, String>();
		navs.put("cast", " 文字直播 ");
		navs.put("chat", " 评论 ");
		navs.put("tvs", " 直播信号 ");
		navs.put("recording", " 录像 ");
		navs.put("highlights", " 集锦 ");
		navs.put("nbaBoxscore", " 技术统计 ");
		NAV_CH_DESC = Collections.unmodifiableMap(navs);
	}

	private String mGameId, mGameSid, mGameName;
	private List<String> mNavItems = new ArrayList<String>();
	private ProgressBar mProgress;
	private LinearLayout mDetailLayout;
	private ViewPager mVPager;
	private TabPageIndicator mIndicator;
	private MatchCommentFragment mCommentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_video_list);
		// The ad area of the shared layout stays hidden on this screen.
		findViewById(R.id.adcontainer).setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		mGameId = bundle.getString("game_id");
		mGameSid = bundle.getString("game_sid");
		mGameName = bundle.getString("game_name");
		// Callers that only know the sid pass no id or "0"; the API takes the sid as the program id.
		if (mGameId == null || mGameId.equals("0"))
			mGameId = mGameSid;

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(mGameName);

		mProgress = (ProgressBar) findViewById(R.id.detail_progress);
		mDetailLayout = (LinearLayout) findViewById(R.id.detail_layout);
		mVPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.status_indicator);
		// The tabs stay hidden, with the progress bar shown, until the nav list arrives.
		mDetailLayout.setVisibility(View.GONE);

		// The navs are looked up by the game's sid, not its id.
		new LoadGameNavTask().execute(GAME_NAV_URL + mGameSid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the navs load, mCommentFragment is null and nothing starts. After that, the
		// reload resumes only if the comment tab is the current one.
		scheduleComments();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCommentFragment != null)
			mCommentFragment.stopScheduleTask();
	}

	/** The comment tab reloads its newest comments only while it is the one shown. */
	private void scheduleComments() {
		if (mCommentFragment == null)
			return;
		// Stopped first, so each page change or resume restarts the reload only when the comment
		// tab is current.
		mCommentFragment.stopScheduleTask();
		// This index is safe only because mCommentFragment is created by the adapter that
		// onPostExecute sets up after filling mNavItems.
		if (mNavItems.get(mVPager.getCurrentItem()).equals("chat"))
			mCommentFragment.startScheduleTask();
	}

	/** A game's comments are kept under its sid. */
	public String getmGameCommentSid() {
		return mGameSid;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_game_detail;
	}

	/**
	 * The three values every tab fragment gets; getItem adds item_type on top of them.
	 */
	private Bundle gameArgs() {
		Bundle args = new Bundle();
		args.putString("game_id", mGameId);
		args.putString("game_sid", mGameSid);
		args.putString("game_name", mGameName);
		return args;
	}

	private class LoadGameNavTask extends AsyncTask<String, Void, List<String>> {
		@Override
		protected List<String> doInBackground(String... params) {
			NavJsonParser navParser = new NavJsonParser();
			navParser.parse(params[0], GameDetailActivity.this);
			return navParser.getNavItems();
		}

		@Override
		protected void onPostExecute(List<String> navs) {
			// The task can finish after the user has left, and a closing activity is not given
			// tabs.
			if (isFinishing())
				return;
			Utils.printLog(TAG, "navs " + navs);
			// cast and chat always sit at positions 0 and 1, ahead of whatever the server returns.
			mNavItems.add("cast");
			mNavItems.add("chat");
			mNavItems.addAll(navs);
			mProgress.setVisibility(View.GONE);
			mVPager.setAdapter(new GameDetailPagerAdapter(getSupportFragmentManager()));
			mIndicator.setViewPager(mVPager);
			// The listener goes on the indicator because setViewPager makes the indicator the
			// pager's listener, and the indicator passes page changes on.
			mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					scheduleComments();
				}
			});
			mDetailLayout.setVisibility(View.VISIBLE);
		}
	}

	class GameDetailPagerAdapter extends FragmentPagerAdapter {
		public GameDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a position whose fragment it does not hold
			// yet. That is when the chat fragment is stored for scheduleComments.
			String nav = mNavItems.get(position);
			Fragment fragment;
			// cast, chat, tvs and nbaBoxscore get their own fragments. recording, highlights and
			// any other key get RecordingEntryFragment.
			if (nav.equals("cast"))
				fragment = new MatchChatFragment();
			else if (nav.equals("chat"))
				fragment = mCommentFragment = new MatchCommentFragment();
			else if (nav.equals("tvs"))
				fragment = new GameTvFragment();
			else if (nav.equals("nbaBoxscore"))
				fragment = new BoxScoreFragment();
			else
				fragment = new RecordingEntryFragment();
			Bundle args = gameArgs();
			// Only RecordingEntryFragment reads item_type: 1 for recordings and 2 for everything
			// else.
			args.putInt("item_type", nav.equals("recording") ? 1 : 2);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return NAV_CH_DESC.get(mNavItems.get(position));
		}

		@Override
		public int getCount() {
			return mNavItems.size();
		}
	}

	/** The game's TV links; a tap plays one by its type. */
	public static class GameTvFragment extends SherlockListFragment implements OnRequestCallbackListener {
		private List<GameTv> mTvs = new ArrayList<GameTv>();
		private ProgressDialog mDialog;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText("暂时没有直播信号");
			// The game sid is appended to the channel TV URL.
			new LoadTvsTask().execute(Config.CHANNEL_TV_URL + getArguments().getString("game_sid"));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			GameTv tv = mTvs.get(position);
			String type = tv.getType();
			if (type.equals("link")) {
				ZbbUtils.gotoOutterLink(getActivity(), tv.getUrl());
			} else if (type.equals("webview")) {
				ZbbUtils.gotoInnerWebView(getActivity(), tv.getUrl());
			} else if (type.equals("match")) {
				// The dialog stays up until ParsingWebVideoUrlTask finishes.
				mDialog = ProgressDialog.show(getActivity(), null, "正在加载...");
				new ParsingWebVideoUrlTask(tv).execute();
			} else if (type.equals("ttlive") || type.equals("jstv") || type.equals("baitv")) {
				// The dialog is dismissed by onRequestFinished or onRequestError, which the
				// ZbbUtils call reports back to this fragment.
				mDialog = ProgressDialog.show(getActivity(), null, "正在加载...");
				if (type.equals("ttlive"))
					ZbbUtils.playTtLiveStream(getActivity(), tv.getUrl(), tv.getName(), this);
				else if (type.equals("jstv"))
					ZbbUtils.playJsTvLiveStream(getActivity(), tv.getUrl(), tv.getName(), this);
				else
					ZbbUtils.playBaitvLiveStream(getActivity(), tv.getUrl(), tv.getName(), this);
			} else if (tv.getUrl().startsWith("sop://")) {
				playSopCast(tv.getUrl());
			} else {
				// Any other entry plays its URL directly, with its origin URL passed along.
				ZbbUtils.playVideo(getActivity(), tv.getUrl(), tv.getName(), false, tv.getOriginUrl());
			}
		}

		/** As on a channel: SopCast plays the link; without it, a dialog offers its download. */
		private void playSopCast(String url) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.sopcast_find_failed)
						.setMessage(R.string.sopcast_detect)
						.setNegativeButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The button labelled delete_confirm opens the app's download
								// link. A stored "sop_cast_url" preference overrides
								// Config.SOPCAST_APK_URL. The other button just closes the dialog.
								String apk = PreferenceManager.getDefaultSharedPreferences(getActivity())
										.getString("sop_cast_url", Config.SOPCAST_APK_URL);
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk)));
							}
						}).setPositiveButton(R.string.delete_cancel, null).show();
			}
		}

		@Override
		public void onRequestFinished(String videoUrl, String videoName) {
			mDialog.dismiss();
			// The fragment may have been detached while the stream was resolving; in that case
			// only the dialog closes.
			if (getActivity() != null)
				ZbbUtils.playVideo(getActivity(), videoUrl, videoName, false, "");
		}

		@Override
		public void onRequestError() {
			mDialog.dismiss();
		}

		private class LoadTvsTask extends AsyncTask<String, Void, List<GameTv>> {
			@Override
			protected List<GameTv> doInBackground(String... params) {
				ChannerlTvJsonParser parser = new ChannerlTvJsonParser();
				parser.parse(params[0], getActivity());
				return parser.getmTvs();
			}

			@Override
			protected void onPostExecute(List<GameTv> tvs) {
				if (getActivity() == null)
					return;
				// The names are added in the same order as mTvs, so a clicked position indexes
				// mTvs directly.
				mTvs = tvs;
				List<String> names = new ArrayList<String>();
				for (GameTv tv : tvs)
					names.add(tv.getName());
				setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			}
		}

		/** Fetches the page with the link's user agent; the regex's first group plays, else the backup by its type. */
		private class ParsingWebVideoUrlTask extends AsyncTask<Void, Void, String> {
			private GameTv mTv;

			ParsingWebVideoUrlTask(GameTv tv) {
				mTv = tv;
			}

			@Override
			protected String doInBackground(Void... params) {
				String content = ZbbUtils.requestStringFromServerByUa(mTv.getUrl(), getActivity(), mTv.getUa());
				// The regex comes from the TV entry, and group 1 of its first match is the stream
				// URL. When there is no match, the task returns "".
				Matcher m = Pattern.compile(mTv.getPattern()).matcher(content);
				return m.find() ? m.group(1) : "";
			}

			@Override
			protected void onPostExecute(String url) {
				mDialog.dismiss();
				if (getActivity() == null)
					return;
				// A URL that was found always plays as video. The backup's own type applies only
				// when nothing matched.
				String type = "video";
				if (url.equals("")) {
					type = mTv.getBackup().getType();
					url = mTv.getBackup().getLink();
				}
				if (type.equals("webview"))
					ZbbUtils.gotoInnerWebView(getActivity(), url);
				else if (type.equals("link"))
					ZbbUtils.gotoOutterLink(getActivity(), url);
				else
					ZbbUtils.playVideo(getActivity(), url, mTv.getName(), false, mTv.getOriginUrl());
			}
		}
	}

	/** The box score table, filled by MatchDataLoader. */
	public static class BoxScoreFragment extends SherlockFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_box_score, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			TableLayout table = (TableLayout) getView().findViewById(R.id.box_score_table);
			// Uses game_id, which onCreate set to the sid for games that were opened by sid only.
			new MatchDataLoader(getActivity()).load(getArguments().getString("game_id"), table);
		}
	}

	/** Opens the game's recordings (item type 1) or highlights (2) in RecordingDetailActivity. */
	public static class RecordingEntryFragment extends SherlockListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// A single row whose text follows item_type: 1 for recordings, anything else for
			// highlights.
			String entry = getArguments().getInt("item_type") == 1 ? "观看本场录像" : "观看本场集锦";
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
					new String[] { entry }));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Intent in = new Intent(getActivity(), RecordingDetailActivity.class);
			// The whole argument bundle, including item_type, is forwarded, so the detail screen
			// gets both the game and the kind of list to show.
			in.putExtras(getArguments());
			startActivity(in);
		}
	}
}
