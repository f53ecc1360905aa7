/*
 * Shows a pull-to-refresh list of sports programs, each a date separator row followed by its game
 * rows, and lets the user toggle a reminder for each game. Pages are fetched on a background
 * AsyncTask through ProgramJsonParser and merged into VsMatchAdapter on the main thread. Pulling
 * down fetches programs older than the first loaded date and inserts them at the top, while
 * pulling up, the initial load and a path switch append to the bottom. The fragment's programs
 * list follows the same order as the adapter's rows, so its first and last dates drive the next
 * request. Ticking a game's checkbox sends a subscribe or cancel request; on success the push tag
 * and the GameDbHandler record are updated.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.parser.ProgramJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.ImageLoader;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Loads pages through GetPullViewRefreshDataTask and forwards row taps to GameDetailActivity;
 * touches on the list are observed but never consumed.
 */
public class VsMatchFragment extends Fragment implements View.OnTouchListener,
		AdapterView.OnItemClickListener {
	protected static final String TAG = "VsMatchFragment";
	/**
	 * Only the sign of upDown is tested in onPostExecute: 0 prepends rows (older dates), anything
	 * above 0 appends them (newer dates).
	 */
	protected static final int PULL_DOWN_TAG = 0;
	protected static final int PULL_UP_TAG = 1;
	private static final int TAG_SOCCER = 1;
	private ProgramJsonParser programParser = new ProgramJsonParser();
	/**
	 * Programs in display order; the ymd of the first entry keys the "older" request and that of
	 * the last keys the "newer" request.
	 */
	private LinkedList<SimpleProgram> programs = new LinkedList<SimpleProgram>();
	private PullToRefreshListView myListView = null;
	/**
	 * Once true, initData no longer loads the default page, so a path chosen through
	 * refreshListViaSport is not overwritten.
	 */
	private boolean isInit = false;
	private static final String INIT_URL = Config.BASE_URL + "/mobileApi";
	private static final String NBA_URL = Config.BASE_URL + "/mobileApi/nba";

	private VsMatchAdapter mAdapter;

	public static boolean refreshDisplay = true;
	public static String sPref = null;
	private MainActivity pActivity;
	/**
	 * List position to select after a load; the ListView's pull-to-refresh header occupies
	 * position 0, so positions are adapter index plus one.
	 */
	private int curPos = 1;
	private ProgressBar progressBar;
	private int mSport;
	private int mLeague;
	private boolean isRefreshingShown = false;
	/**
	 * Category segment appended to VS_CATEGORY_URL; an empty path makes pull-down use
	 * VS_OLDER_PROGRAM_URL instead of the category "older" route.
	 */
	private String path = "";
	/**
	 * Created lazily by the adapter once an Activity is available, and shared by the adapter and
	 * the reminder tasks.
	 */
	private GameDbHandler gameDbHandler;
	/**
	 * Latest page load, kept so stopAsyncTask can cancel it before the list is rebuilt.
	 */
	private AsyncTask<String, Void, List<SimpleProgram>> refreshDataTask;
	private AsyncTask<String, Void, Boolean> focusOnTask;

	public VsMatchFragment() {
	}

	public VsMatchFragment(int sport) {
		mSport = sport;
		if (sport == 2) {
			mLeague = 0;
		} else {
			mLeague = 0;
		}
	};

	/**
	 * Presets the category path that loadPage and the pull handlers append to the request URLs.
	 */
	public VsMatchFragment(String path) {
		this.path = path;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity; any other Activity makes this cast throw
		// ClassCastException.
		pActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vs, container, false);
		myListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
		// The touch listener goes on the inner ListView, not on the pull-to-refresh wrapper.
		myListView.getRefreshableView().setOnTouchListener(this);
		return v;
	}

	/**
	 * Wires the list, its adapter and the pull handlers, then starts the first load. The adapter
	 * is kept in a field and built only once, so when the view is recreated the existing rows are
	 * reattached rather than refetched.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Utils.printLog("network", "<<<onActivityCreated>>>");
		super.onActivityCreated(savedInstanceState);
		progressBar = new ProgressBar(getActivity());
		progressBar
				.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar.setIndeterminate(true);
		// As the empty view, the spinner shows while the adapter has no rows and disappears as
		// soon as the first page is added.
		myListView.setEmptyView(progressBar);
		if (mAdapter == null) {
			mAdapter = new VsMatchAdapter(getActivity()
					.getApplicationContext());
		}
		ListView mRefreshableView = myListView.getRefreshableView();
		mRefreshableView.setAdapter(mAdapter);

		myListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<ListView> refreshView) {

						// Without a loaded program there is no date to page back from, so no
						// request is made.
						if (programs != null && programs.size() > 0) {
							SimpleProgram firstProg = programs.get(0);
							String ymd = firstProg.getYmd();
							Utils.printLog(TAG, "programs 0 ymd: " + ymd);
							// Reset before the load; onPostExecute overwrites it with the row just
							// after the inserted block.
							curPos = 1;

							// For example, with path "nba" and first ymd 20140301 the request ends
							// in "nba/action/older/date/20140301".
							if (getPath().equals("")) {
								refreshDataTask = new GetPullViewRefreshDataTask(
										PULL_DOWN_TAG)
										.execute(Config.VS_OLDER_PROGRAM_URL
												+ ymd);
							} else {
								Utils.printLog(TAG, Config.VS_CATEGORY_URL
										+ getPath()
										+ "/action/older/date/"
										+ ymd);
								refreshDataTask = new GetPullViewRefreshDataTask(
										PULL_DOWN_TAG)
										.execute(Config.VS_CATEGORY_URL
												+ getPath()
												+ "/action/older/date/"
												+ ymd);
							}
						}

					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						Utils.printLog(TAG, "drop up");
						Utils.printLog(TAG, String.valueOf(programs != null));
						Utils.printLog(TAG, String.valueOf(programs.size()));

						if (programs != null && programs.size() > 0) {
							SimpleProgram lastProg = programs.get(programs
									.size() - 1);
							String ymd = lastProg.getYmd();
							// Row count before appending; onPostExecute later resets curPos and
							// only moves the selection if a newly added program is flagged
							// current.
							curPos = mAdapter.getCount();
							if (getPath().equals("")) {
								refreshDataTask = new GetPullViewRefreshDataTask(
										PULL_UP_TAG)
										.execute(Config.VS_NEWER_PROGRAM_URL
												+ ymd);
							} else {
								refreshDataTask = new GetPullViewRefreshDataTask(
										PULL_UP_TAG)
										.execute(Config.VS_CATEGORY_URL
												+ getPath()
												+ "/action/newer/date/"
												+ ymd);
							}
						}
					}
				});
		mRefreshableView.setOnItemClickListener(this);

		Utils.printLog("network", "<<<onActivityCreated>>>");
		initData();

	}

	/**
	 * Only the program list is replaced; adapter rows stay, and the adapter's id and date checks
	 * keep a reload from repeating them.
	 */
	public void init() {
		programs = new LinkedList<SimpleProgram>();
	}

	/**
	 * Loads only when no path switch has happened and the adapter is still empty, so reattaching a
	 * populated fragment makes no request.
	 */
	public void initData() {
		if (!isInit) {
			if (this.getItemCount() == 0) {
				loadPage();
			}
		}

	}

	public void emptyAndRefefreshList() {
		init();
		loadPage();
	}

	/**
	 * Fetches one page and merges it into the adapter; upDown selects whether rows are prepended
	 * or appended.
	 */
	private class GetPullViewRefreshDataTask extends
			AsyncTask<String, Void, List<SimpleProgram>> {
		private int upDown = 0;

		public GetPullViewRefreshDataTask(int upDown) {
			this.upDown = upDown;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((MainFragment) getParentFragment()).setRefreshing(true);
			pActivity.invalidateOptionsMenu();
		}

		@Override
		protected List<SimpleProgram> doInBackground(String... urls) {
			// Runs off the main thread; a null result is treated as a network failure and an empty
			// list as no more games.
			return loadXmlFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(List<SimpleProgram> result) {
			boolean hasCur = false;
			int counter = 1;
			// A failed fetch shows a network-error toast and ends the refresh animation, leaving
			// the rows unchanged.
			if (result == null) {
				Toast.makeText(pActivity, "网络不给力", Toast.LENGTH_SHORT).show();
				myListView.onRefreshComplete();
				((MainFragment) getParentFragment()).setRefreshing(false);
				pActivity.invalidateOptionsMenu();
			} else {
				// An empty page changes no rows but still falls through to end the refresh and,
				// after a pull-down, reselect curPos.
				if (result.size() == 0) {
					if (pActivity != null) {
						Toast.makeText(pActivity, "已经没有更多的比赛了",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					curPos = 1;
					if (upDown > 0) {
						// Appended programs add their date separator before their games, and
						// curPos records the separator row of the program flagged as current,
						// counted after the rows already shown.
						counter += mAdapter.getCount();
						// Example: with 10 rows shown, counter starts at 11; a current program
						// adds its separator at index 10, list position 11, so curPos becomes 11,
						// and with 3 games counter ends at 15.
						for (SimpleProgram p : result) {
							if (null != p) {

								programs.add(p);

								String gameDate = p.getDate();
								mAdapter.addSeparatorItem(gameDate);
								if (p.isCurrent()) {
									curPos = counter;
									hasCur = true;
								}
								counter++;
								for (SimpleGame g : p.getGames()) {
									mAdapter.addItem(g);
									counter++;
								}
							}
						}
					} else {
						// Each program is pushed to the front, games first and then its separator,
						// so the separator sits above its games and a later program in result ends
						// above an earlier one.
						for (SimpleProgram p : result) {

							programs.addFirst(p);
							for (SimpleGame g : p.getGames()) {
								mAdapter.addFirstItem(g);
								counter++;
							}
							String gameDate = p.getDate();
							mAdapter.addFirstSeparatorItem(gameDate);
							counter++;
						}
						// Counter is one past the inserted rows, for example 1 + 8 rows = 9, which
						// is the former first row once the header is counted, so the view stays
						// where the user was.
						curPos = counter;
					}
					mAdapter.notifyDataSetChanged();
					Utils.printLog(TAG, ">>>>>>>>pos pos pos"
							+ String.valueOf(curPos));
				}

				((MainFragment) getParentFragment()).setRefreshing(false);
				pActivity.invalidateOptionsMenu();

				myListView.onRefreshComplete();
				// An append that adds no current program keeps the scroll position.
				if (upDown == PULL_DOWN_TAG || hasCur) {
					myListView.getRefreshableView()
							.setSelection(curPos);
				}

				super.onPostExecute(result);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.printLog(TAG, "onDestroy");
	}

	/**
	 * Uses PULL_UP_TAG, so the first page goes through the append branch, which selects the
	 * program flagged current.
	 */
	private void loadPage() {
		refreshDataTask = new GetPullViewRefreshDataTask(PULL_UP_TAG)
				.execute(Config.VS_CATEGORY_URL + path);
	}

	/**
	 * cancel(true) may interrupt the background fetch, and a cancelled AsyncTask does not run
	 * onPostExecute, so its rows are never merged.
	 */
	public void stopAsyncTask() {
		if (refreshDataTask != null) {
			refreshDataTask.cancel(true);
		}
	}

	/**
	 * The single parser instance is reused: each call parses the URL and then returns the parser's
	 * program list.
	 */
	private List<SimpleProgram> loadXmlFromNetwork(String urlString) {
		programParser.parse(urlString, pActivity.getApplicationContext());
		return programParser.getPrograms();
	}

	/**
	 * Opens a GET request with a 15 s connect and 10 s read timeout and returns the response body
	 * stream, which the caller must close.
	 */
	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		InputStream stream = conn.getInputStream();

		return stream;

	}

	public int getCurPos() {
		return curPos;
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	/**
	 * Requires onActivityCreated to have run, since mAdapter is dereferenced without a null check.
	 */
	public void refreshListViaSport(String path) {
		// Marking init stops initData from loading the default page over this one. A load still
		// running is cancelled and rows are cleared first so rows from the old path never mix
		// with the new ones.
		isInit = true;
		Utils.printLog(TAG, ">>>>>>refreshListViaSport>>>>>>");
		setPath(path);
		Utils.printLog(TAG, Config.VS_CATEGORY_URL + path);

		stopAsyncTask();
		mAdapter.empty();
		programs.clear();
		refreshDataTask = new GetPullViewRefreshDataTask(PULL_UP_TAG)
				.execute(Config.VS_CATEGORY_URL + path);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Holds every row in one list, where a String is a date separator and a SimpleGame is a game;
	 * getView picks the layout by instanceof. Game ids and date strings are tracked separately to
	 * refuse duplicates.
	 */
	public class VsMatchAdapter extends BaseAdapter {

		private static final String TAG = "MainHotContentAdapter";

		private static final int TYPE_GAME = 0;
		private static final int TYPE_SEPARATOR = 1;
		/**
		 * Two row layouts, game and date separator.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
		private static final String ZBB_ALARM = "zbb_alarm";

		private LayoutInflater mLayoutInflater;
		private Context mContext;
		private LinkedList allGames = new LinkedList();
		/**
		 * Ids of games with an active reminder, reloaded from the database in notifyDataSetChanged
		 * and edited by the checkbox listener.
		 */
		private List<Integer> mAlarmStates = new ArrayList<Integer>();
		private ArrayList<String> allProgramIds = new ArrayList<String>();
		private ArrayList<String> allDateSecs = new ArrayList<String>();
		private TreeSet mSeparatorsSet = new TreeSet();
		private View clickView;

		private ImageLoader imageLoader;

		public VsMatchAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			Utils.printLog(TAG, "<<<<<<notifyDataSetChanged>>>>>");
			Utils.printLog(TAG, "<<<<<<allGames.size>>>>>" + allGames.size());
			// Subscription states of the games shown are read from the database on every change
			// while games are present; in between, the checkbox listener keeps mAlarmStates in step.
			if (!allGames.isEmpty()) {
				if ((gameDbHandler == null) && (getActivity() != null)) {
					gameDbHandler = new GameDbHandler(getActivity()
							.getApplicationContext());
				}
				if (gameDbHandler != null) {
					mAlarmStates = gameDbHandler
							.getAllSubScriByGames(allGames);
				}
			}
		}

		/**
		 * Clears every row and notifies the list; mAlarmStates is left as is because the refresh
		 * only reloads it while games are present.
		 */
		public void empty() {
			allGames.clear();
			allProgramIds.clear();
			allDateSecs.clear();
			mSeparatorsSet.clear();

			notifyDataSetChanged();
		}

		/**
		 * Same clearing as empty but without notifying, for callers that refill before refreshing.
		 */
		public void emptyNoRefresh() {

			allGames.clear();
			allProgramIds.clear();
			allDateSecs.clear();
			mSeparatorsSet.clear();
		}

		/**
		 * Skips games missing either team name and ids already shown; for example, id 42 arriving
		 * again in an overlapping page stays a single row.
		 */
		public void addItem(SimpleGame item) {
			if (!item.getHomeName().equals("") && !item.getAwayName().equals("")
					&& !allProgramIds.contains(String.valueOf(item.getId()))) {
				allGames.add(item);
				allProgramIds.add(String.valueOf(item.getId()));
			}

		}

		public void addFirstItem(SimpleGame item) {
			if (!item.getHomeName().equals("") && !item.getAwayName().equals("")
					&& !allProgramIds.contains(String.valueOf(item.getId()))) {
				allGames.addFirst(item);
				allProgramIds.add(String.valueOf(item.getId()));
			}
		}

		/**
		 * A date already shown gets no second separator, so that program's games are appended
		 * under the rows above them.
		 */
		public void addSeparatorItem(final String item) {
			if (!allDateSecs.contains(item)) {
				allDateSecs.add(item);
				allGames.add(item);
				// save separator position
				mSeparatorsSet.add(allGames.size() - 1);
			}

		}

		public void addFirstSeparatorItem(final String item) {
			if (!allDateSecs.contains(item)) {
				allDateSecs.add(item);
				allGames.addFirst(item);
				// save separator position
				mSeparatorsSet.add(allGames.size() - 1);
			}
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return allGames.size();
		}

		@Override
		public Object getItem(int position) {
			return allGames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("getView " + position + " " + convertView);
			View res = null;
			final ListItemView listItemView = new ListItemView();

			// Separator strings must hold at least two space-separated tokens; only the first two
			// are shown.
			if (allGames.get(position) instanceof String) {
				res = mLayoutInflater.inflate(R.layout.vs_game_date_section,
						null);
				listItemView.weekTitle = (TextView) res
						.findViewById(R.id.main_hot_title_week);
				res.setTag(listItemView);
				String[] dateWeek = ((String) allGames.get(position)).split(" ");
				listItemView.weekTitle.setText(dateWeek[0] + " "
						+ dateWeek[1]);
			} else {

				res = mLayoutInflater.inflate(R.layout.item_vs_match, null);
				listItemView.tvMatchType = (TextView) res
						.findViewById(R.id.tv_match_type);
				listItemView.tvMatchTime = (TextView) res
						.findViewById(R.id.tv_match_time);
				listItemView.homeName = (TextView) res
						.findViewById(R.id.tv_content);
				listItemView.guestName = (TextView) res
						.findViewById(R.id.tv_content2);
				listItemView.homeScore = (TextView) res
						.findViewById(R.id.tv_match_score);
				listItemView.guestScore = (TextView) res
						.findViewById(R.id.tv_match_score1);
				listItemView.homeIcon = (ImageView) res
						.findViewById(R.id.iv_icon);
				listItemView.guestIcon = (ImageView) res
						.findViewById(R.id.iv_icon2);
				listItemView.tvsView = (LinearLayout) res
						.findViewById(R.id.layout_tvs);
				listItemView.alarmBtn = (CheckBox) res
						.findViewById(R.id.vs_subcri_btn);
				res.setTag(listItemView);
				final SimpleGame game = (SimpleGame) allGames.get(position);
				// Integer.valueOf throws NumberFormatException if the status is not numeric.
				int gameStatus = Integer.valueOf(game.getStatus());
				listItemView.homeName.setText(game.getHomeName());
				listItemView.guestName.setText(game.getAwayName());
				listItemView.homeScore.setText(game.getHomeScore());
				listItemView.guestScore.setText(game.getAwayScore());
				UrlImageViewHelper.setUrlDrawable(listItemView.homeIcon,
						game.getHomeLogo());
				UrlImageViewHelper.setUrlDrawable(listItemView.guestIcon,
						game.getAwayLogo());

				listItemView.tvMatchType.setText(game.getLegueDesc());
				listItemView.tvMatchTime.setText(game.getTimeName());
	
				String timeName = game.getTimeName();
				// The time label doubles as the state: the live and finished labels get their own
				// background colours, and any other text gets the default time colour.
				if (timeName.equals("正直播")) {
					listItemView.tvMatchTime.setBackgroundColor(getResources()
							.getColor(R.color.vs_live_bg));
				} else if (timeName.equals("已结束")) {
					listItemView.tvMatchTime.setBackgroundColor(getResources()
							.getColor(R.color.vs_finish_bg));
				} else {
					listItemView.tvMatchTime.setBackgroundColor(getResources()
							.getColor(R.color.vs_time_bg));
				}

				// Sources come as one "-"-joined string; for example "A-B-C-D-E" yields labels A
				// to D. The row is freshly inflated, so the container starts empty.
				String[] slideSources = new String[0];

				if (!game.getSource().equals("")) {
					slideSources = game.getSource().split("-");

				}
				// show at most four broadcast sources
				for (int i = 0; i < slideSources.length && i < 4; i++) {
					TextView tvText = new TextView(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 0, 10);
					tvText.setLayoutParams(lp);
					tvText.setGravity(Gravity.LEFT);
					tvText.setBackgroundColor(mContext.getResources().getColor(
							R.color.vs_tvs_bg));
					tvText.setTextColor(mContext.getResources().getColor(
							R.color.white));
					tvText.setTextSize(10.0F);
					int value = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							2.0F, getResources()
									.getDisplayMetrics());
					tvText.setPadding(value, value, value, value);
					tvText.setText(slideSources[i]);
					listItemView.tvsView.addView(tvText);
				}

				// Finished games get no reminder checkbox.
				if (timeName.equals("已结束")) {
					listItemView.alarmBtn.setVisibility(View.GONE);
				}

				// The listener reads the game id back from the content description.
				listItemView.alarmBtn.setContentDescription(String
						.valueOf(game.getId()));
				// The listener is attached before setChecked, so setChecked fires it; because the
				// state then already matches mAlarmStates, the contains checks stop any request.
				listItemView
						.alarmBtn
						.setOnCheckedChangeListener(mStarCheckedChanceChangeListener);

				// With no stored states the checkbox keeps its layout default.
				if (!mAlarmStates.isEmpty()) {
					if (mAlarmStates.contains(game.getId())) {
						listItemView.alarmBtn.setChecked(true);
					} else {
						listItemView.alarmBtn.setChecked(false);
					}

				}

			}

			return res;
		}

		/**
		 * Updates mAlarmStates at once and then sends the request; type "0" subscribes, "1"
		 * cancels. The device id comes from the "bd_user_id" preference, or is empty if unset.
		 */
		private CompoundButton.OnCheckedChangeListener mStarCheckedChanceChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					Integer progId = Integer.parseInt(buttonView
							.getContentDescription().toString());
					if (!mAlarmStates.contains(progId)) {
						mAlarmStates.add(progId);
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						String clientId = prefs.getString("bd_user_id", "");
						String subscriUrl = Config.PROGRAM_SUBSCRIBE_URL
								+ "?device_id=" + clientId + "&program_id=" + progId;
						focusOnTask = new FocusOnAsyncTask().execute(subscriUrl, "0",
								String.valueOf(progId));
					}

				} else {
					Integer progId = Integer.parseInt(buttonView
							.getContentDescription().toString());
					if (mAlarmStates.contains(progId)) {
						// progId is an Integer, so this removes by value, not by index.
						mAlarmStates.remove(progId);
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						String clientId = prefs.getString("bd_user_id", "");
						String cancelSubscriUrl = Config.PROGRAM_CANCELSUBSCRIBE_URL
								+ "?device_id=" + clientId + "&program_id=" + progId;
						focusOnTask = new FocusOnAsyncTask().execute(cancelSubscriUrl,
								"1", String.valueOf(progId));
					}

				}

			}
		};

		/**
		 * Arguments are the URL, the type ("0" subscribe, "1" cancel) and the game id; the last
		 * two are parsed in the background step so onPostExecute can act on them.
		 */
		public class FocusOnAsyncTask extends AsyncTask<String, Void, Boolean> {

			private int type = 0;
			private Integer progId = 0;

			@Override
			protected Boolean doInBackground(String... relUrl) {
				Utils.printLog(TAG, ">>>>>>>>>>>FocusOnAsyncTask>>>>>>"
						+ relUrl[0]);
				type = Integer.parseInt(relUrl[1]);
				progId = Integer.parseInt(relUrl[2]);
				return ZbbUtils.requestURIFromServer(relUrl[0], mContext);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On success the "t_" + id push tag and the database record change together, so
				// the next refresh reads the new state.
				if (result) {
					if (type > 0) {
						if (null == gameDbHandler) {
							gameDbHandler = new GameDbHandler(getActivity()
									.getApplicationContext());
						}
						List<String> tags = new ArrayList<String>();
						tags.add("t_" + progId);
						PushManager.delTags(mContext, tags);
						gameDbHandler.deleteSubScInfo(progId);
						Toast.makeText(mContext, "取消提醒成功", Toast.LENGTH_SHORT)
								.show();

					} else {
						if (null == gameDbHandler) {
							gameDbHandler = new GameDbHandler(getActivity()
									.getApplicationContext());
						}
						List<String> tags = new ArrayList<String>();
						tags.add("t_" + progId);
						PushManager.setTags(mContext, tags);
						gameDbHandler.addSubScInfo(progId);
						Toast.makeText(mContext, "设置提醒成功", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (type > 0) {
						Toast.makeText(mContext, "取消提醒失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "设置提醒失败", Toast.LENGTH_SHORT)
								.show();
					}
					// The box goes back to the stored state.
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Holds one row's widgets; getView creates a new one for every row it inflates.
		 */
		public final class ListItemView {
			public TextView tvMatchType;
			public TextView tvMatchTime;
			public TextView homeName;
			public TextView guestName;
			public TextView homeScore;
			public TextView guestScore;
			public ImageView tvMatchScore;
			public TextView voteNum;
			public TextView tvsService;

			public TextView dateTitle;
			public TextView weekTitle;

			public ImageView homeIcon;
			public ImageView guestIcon;
			public LinearLayout tvsView;
			public CheckBox alarmBtn;

		}

	}

	/**
	 * Returns false, so the list still scrolls and handles clicks and pulls.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Utils.printLog(TAG, ">>>>>>>>>>>>onTouch!!!!");
		switch (event.getAction()) {

		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-to-refresh header takes position 0
		Object ob = mAdapter.getItem(position - 1);
		// Separator rows ignore taps; a game row opens GameDetailActivity with its id, sid and
		// name.
		if (!(ob instanceof String)) {
			final SimpleGame game = (SimpleGame) ob;
			Bundle bundle = new Bundle();
			bundle.putString("game_id", String.valueOf(game.getId()));
			bundle.putString("game_sid", game.getSid());
			bundle.putString("game_name", game.getName());

			Intent in = new Intent(getActivity().getApplicationContext(),
					GameDetailActivity.class);
			in.putExtras(bundle);
			// Started from the host activity, so the result arrives there under
			// REQUEST_GAME_DETAIL.
			pActivity.startActivityForResult(in, MainActivity.REQUEST_GAME_DETAIL);
		}
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Returns 0 until onActivityCreated has built the adapter.
	 */
	public int getItemCount() {
		int count = 0;
		if (mAdapter != null) {
			count = mAdapter.getCount();
		}
		return count;
	}
}
