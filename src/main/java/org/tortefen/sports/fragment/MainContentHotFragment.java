/*
 * Shows a sports schedule as a pull-to-refresh list whose first row is a swipeable recommendation
 * banner, followed by date separator rows and game rows. Each load runs
 * GetPullViewRefreshDataTask, whose background step parses JSON from a category URL into programs
 * and also replaces recommendColumnList; onPostExecute then fills MainHotContentAdapter and
 * refreshes the banner pager. Pull-down and explicit refreshes replace the rows when the result is
 * non-empty, while pull-up appends programs newer than the last loaded program's date. The adapter
 * keeps one mixed list of date strings and SimpleGame objects. A reminder checkbox on each game
 * subscribes or unsubscribes through FocusOnAsyncTask, which also updates push tags and the local
 * GameDbHandler store.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.tortefen.sports.GalleryActivity;
import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.NewsDetailActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.RecordingDetailActivity;
import org.tortefen.sports.adapters.RecommColPagerAdapter;
import org.tortefen.sports.asyntask.RefreshCountAsyncTask;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.parser.ProgramJsonParser;
import org.tortefen.sports.parser.RecommendColumnParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.ImageLoader;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Touches on the list and taps on its rows come back to this fragment itself, through onTouch and
 * onItemClick.
 */
public class MainContentHotFragment extends VideoBaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "MainContentHotFragment";

	/**
	 * Set in onAttach; used to inflate the banner, start detail screens and invalidate the options
	 * menu.
	 */
	private MainActivity pActivity;

	private static final int TAG_SOCCER = 1;
	protected static final int PULL_DOWN_TAG = 0;
	protected static final int PULL_UP_TAG = 1;

	private MainHotContentAdapter mAdapter;
	private AsyncTask<String, Void, Boolean> focusOnTask;

	private ProgressBar progressBar;
	/**
	 * Every program from non-empty loads, in arrival order; pull-up reads the ymd of the last one.
	 * It is emptied only by init and by the refresh methods when isEmpty is true.
	 */
	private LinkedList<SimpleProgram> programs = new LinkedList<SimpleProgram>();

	private PullToRefreshListView myListView = null;

	/**
	 * Set by the refreshListViaSport methods; while true, initData skips its automatic first load.
	 */
	private boolean isInit = false;
	private boolean isRefreshingShown = false;
	private RelativeLayout mEmptyView;

	/**
	 * 推荐
	 */
	private ViewPager mRecommColPager;
	private CirclePageIndicator mRecommColIndicator;
	private RecommColPagerAdapter mRecommColAdapter;
	private View recommendLayout;

	private int mSport, mLeague;
	/**
	 * Row index of the separator for the program flagged current in the last non-empty load,
	 * counted with the banner as row 0; pull-up sets it to the row count before requesting more.
	 */
	private int curPos = 1;

	/**
	 * Replaced, not edited, by each parse in loadXmlFromNetwork; the banner tap handler reads it
	 * by the pager's current page index.
	 */
	private List<RecommendColumn> recommendColumnList = new ArrayList<RecommendColumn>();

	OnProgressBarChangeListener mCallback;
	private GameDbHandler gameDbHandler;
	public static boolean refreshDisplay = true;
	public static String sPref = null;

	/**
	 * Peak absolute horizontal speed, in pixels per second, of the current banner gesture; zeroed
	 * on every release.
	 */
	private float maxVelocity = 0;
	private VelocityTracker mVelocity;

	/**
	 * Banner touch positions at press and release; their difference decides between a tap and a
	 * swipe.
	 */
	private float startX = 0, endX = 0;

	/**
	 * Holds only the most recently started list load; starting another load overwrites the
	 * reference.
	 */
	private AsyncTask<String, Void, List<SimpleProgram>> refreshDataTask;

	public interface OnProgressBarChangeListener {
		public void onProgressBarChanged(boolean isChanged, boolean once);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that container activity implement the callback interface
		try {
			// Both casts must succeed: pActivity is used throughout the fragment, and mCallback is
			// the listener the activity has to implement.
			pActivity = (MainActivity) activity;
			mCallback = (OnProgressBarChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	public MainContentHotFragment() {

	}

	/**
	 * Stores the sport; the league is set to 0 in either branch.
	 */
	public MainContentHotFragment(int sport) {
		this.mSport = sport;

		if (mSport == TAG_SOCCER) {
			mLeague = 0;
		} else {
			mLeague = 0;
		}

	}

	private String path = "";

	/**
	 * The path is appended to the category and newer-program URLs; the other constructors leave it
	 * empty.
	 */
	public MainContentHotFragment(String path) {
		this.path = path;
	}

	/**
	 * Builds the banner header once; later calls reuse recommendLayout and the existing pager
	 * adapter.
	 */
	private void initRecommView() {
		if (recommendLayout == null) {
			recommendLayout = LayoutInflater.from(pActivity).inflate(
					R.layout.recommend_pic_layout, null);
		}
		if (mRecommColAdapter == null) {
			mRecommColAdapter = new RecommColPagerAdapter(pActivity,
					recommendColumnList);
			mRecommColPager = (ViewPager) recommendLayout
					.findViewById(R.id.recommend_page);

			// 获取屏幕宽度
			DisplayMetrics dm = new DisplayMetrics();
			pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int recommColPagerWidth = dm.widthPixels;

			RelativeLayout.LayoutParams mRecommColPagerLayoutParam = (RelativeLayout.LayoutParams) mRecommColPager
					.getLayoutParams();
			// The banner is three fifths of the screen width tall, e.g. a 1080 px wide screen
			// gives a 648 px high pager.
			mRecommColPagerLayoutParam.height = (recommColPagerWidth * 3) / 5;
			mRecommColPager.setLayoutParams(mRecommColPagerLayoutParam);

			mRecommColPager.setAdapter(mRecommColAdapter);
			// The touch listener turns short, slow touches into taps on the current page while
			// returning false, so the pager still pages.
			mRecommColPager.setOnTouchListener(mSuppressInterceptListener);
			mRecommColIndicator = (CirclePageIndicator) recommendLayout
					.findViewById(R.id.recommend_indicator);
			mRecommColIndicator.setViewPager(mRecommColPager);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_main_hot, container, false);

		// These views are used from onActivityCreated on, so onCreateView has to run first.
		myListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
		mEmptyView = (RelativeLayout) v.findViewById(R.id.fail_loaded);
		mEmptyView.setOnClickListener(onFailLoadedClickListener);
		// The list's touch callback is onTouch below, which returns false and consumes nothing.
		myListView.getRefreshableView().setOnTouchListener(this);

		return v;
	}

	/**
	 * Tapping the load-failure view clears the list and reloads the current path.
	 */
	private View.OnClickListener onFailLoadedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			 refreshListViaSport(path, true);

		}
	};

	/**
	 * Called when a load fails with no rows: ends the parent MainFragment's refreshing state,
	 * refreshes the options menu and swaps the list for the failure view.
	 */
	public void showEmptyView() {

		if (this.getParentFragment() instanceof MainFragment) {
			((MainFragment) this.getParentFragment()).setRefreshing(false);
		}

		pActivity.invalidateOptionsMenu();
		mEmptyView.setVisibility(View.VISIBLE);
		myListView.setVisibility(View.GONE);
	}

	/**
	 * Runs before every load: the parent is marked refreshing, the failure view hidden and the
	 * list shown again.
	 */
	public void hideEmptyView() {
		if (this.getParentFragment() instanceof MainFragment) {
			((MainFragment) this.getParentFragment()).setRefreshing(true);
		}
		pActivity.invalidateOptionsMenu();
		mEmptyView.setVisibility(View.GONE);
		myListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Utils.printLog("network", "<<<onActivityCreated>>>");
		super.onActivityCreated(savedInstanceState);

		progressBar = new ProgressBar(this.getActivity());
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar.setIndeterminate(true);
		myListView.setEmptyView(progressBar);

		// Created once per fragment instance, so when the view is rebuilt the existing rows are
		// attached to the new list.
		if (mAdapter == null) {

			mAdapter = new MainHotContentAdapter(getActivity()
					.getApplicationContext());
		}

		ListView mRefreshableView = myListView.getRefreshableView();
		mRefreshableView.setAdapter(mAdapter);

		myListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Pull-down uses upDown 1, so a non-empty result replaces all rows.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// 下拉时重新加载整个列表
						refreshDataTask = new GetPullViewRefreshDataTask(1)
								.execute(Config.CATEGORY_URL + path);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-up needs the last loaded program's date; with no programs nothing
						// is requested and the pull ends at once.
						if (programs != null && programs.size() > 0) {
							// The ymd of the newest loaded program marks where the next page
							// starts.
							String ymd = programs.get(programs.size() - 1)
									.getYmd();
							// Set to the row count, e.g. 12 for 11 entries plus the banner; a
							// non-empty result then resets it to the current program's row.
							curPos = mAdapter.getCount();
							// 上拉时在列表末尾追加较新的节目
							if (getPath().equals("")) {

								// With no path the general newer-programs endpoint is used; upDown
								// 0 keeps the existing rows and appends.
								refreshDataTask = new GetPullViewRefreshDataTask(0)
										.execute(Config.NEWER_PROGRAM_URL
												+ ymd);

							} else {

								// A category path gets the newer-than-date action added to its own
								// URL.
								refreshDataTask = new GetPullViewRefreshDataTask(0)
										.execute(Config.CATEGORY_URL
												+ getPath()
												+ "/action/newer/date/" + ymd);

							}

						} else {
							myListView.onRefreshComplete();
						}
					}
				});

		mRefreshableView.setOnItemClickListener(this);

		// The first load starts before the banner view exists; initRecommView runs right after on
		// the main thread, so recommendLayout is in place before onPostExecute reads it.
		initData();

		// 推荐
		initRecommView();
	}

	/**
	 * Only resets the program list; the adapter rows stay until the next load clears them.
	 */
	public void init() {
		programs = new LinkedList<SimpleProgram>();

	}

	/**
	 * Loads automatically only if no refresh method has run and the adapter holds at most the
	 * banner row (getItemCount is 0 without an adapter).
	 */
	public void initData() {
		if (!isInit) {
			if (getItemCount() <= 1) {
				loadPage();
			}
		}
	}

	/**
	 * Drops the program list, then reloads; the rows are replaced if the new result is non-empty.
	 */
	public void emptyAndRefefreshList() {
		init();
		loadPage();
	}

	/**
	 * A full load of the current path with upDown 1.
	 */
	private void loadPage() {
		refreshDataTask = new GetPullViewRefreshDataTask(1)
				.execute(Config.CATEGORY_URL + path);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.printLog(TAG, "onDestroy");
	}

	/**
	 * Only the most recent list load is kept in refreshDataTask, so only that one is cancelled.
	 */
	public void stopAsyncTask(){
		if( refreshDataTask != null ){
			refreshDataTask.cancel(true);
		}
	}
	
	/*
	 * 从网上读取节目数据
	 */
	private List<SimpleProgram> loadXmlFromNetwork(String urlString) {
		// Runs on the background thread of GetPullViewRefreshDataTask.
		ProgramJsonParser programParser = new ProgramJsonParser();

		programParser.parse(urlString, pActivity.getApplicationContext());

		// 推荐

		recommendColumnList = programParser.getRecommendColumns();

		// The returned list feeds onPostExecute, which treats null as a failed load.
		return programParser.getPrograms();

	}

	public int getCurPos() {
		return curPos;
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	/**
	 * Full reload for a new path. With isEmpty the program list and rows are cleared and the list
	 * is redrawn at once, before the request starts.
	 */
	public void refreshListViaSport(String path, boolean isEmpty) { // 初始化
		Utils.printLog(TAG, ">>>>>>refreshListViaSport>>>>>>");
		isInit = true;
		setPath(path);
		Utils.printLog(TAG, Config.CATEGORY_URL + path);
		if (isEmpty) {
			Utils.printLog(TAG, "empty");
			programs.clear();
			mAdapter.empty();
		}
		refreshDataTask = new GetPullViewRefreshDataTask(1)
				.execute(Config.CATEGORY_URL + path);
	}
	
	/**
	 * Like refreshListViaSport(path, isEmpty), except the rows are cleared without notifying the
	 * list, so the old rows stay drawn until the next redraw.
	 */
	public void refreshListViaSportNoRefresh(String path, boolean isEmpty) { // 初始化
		Utils.printLog(TAG, ">>>>>>refreshListViaSport>>>>>>");
		isInit = true;
		setPath(path);
		Utils.printLog(TAG, Config.CATEGORY_URL + path);
		if (isEmpty) {
			programs.clear();
			mAdapter.emptyNoRefresh();
		}

		refreshDataTask = new GetPullViewRefreshDataTask(1)
				.execute(Config.CATEGORY_URL + path);
		
	}

	// 点击刷新
	public void refreshListViaSport(String path) { // 初始化
		Utils.printLog(TAG, ">>>>>>refreshListViaSport>>>>>>");
		isInit = true;
		setPath(path);
		// The mode is narrowed to pull-from-start so setRefreshing shows the top indicator, then
		// set back to both directions so pull-up keeps working.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		myListView.setRefreshing();
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshDataTask = new GetPullViewRefreshDataTask(1).execute(Config.CATEGORY_URL + path);

	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Banner touch handler: a press records the start and stops ancestors from intercepting, moves
	 * track the peak horizontal speed, and a release counts as a tap when the peak is under 1000
	 * px/s and the finger moved less than 100 px.
	 */
	private View.OnTouchListener mSuppressInterceptListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tap check uses this gesture's peak before the reset below clears it. Example:
			// press at x=200 and release at x=240 with a peak of 300 px/s opens the page; a
			// release at x=400 is a swipe and does nothing.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (v instanceof ViewGroup)) {

				if ((int) maxVelocity < 1000) {

					endX = event.getX();
					if (Math.abs(endX - startX) < 100) {
						// Picks the banner entry at the pager's current page; its touch event type
						// selects the target screen, and any other type does nothing.
						RecommendColumn curRecommColumn = recommendColumnList
								.get(mRecommColPager.getCurrentItem());

						// A video entry is handed to playVideo with its data URL, title, sid and
						// thumbnail.
						if (curRecommColumn.getTouchEvent().getType().equals(
								"video")) {
							playVideo(curRecommColumn.getTouchEvent()
									.getDataUrl(), curRecommColumn.getTitle(),
									curRecommColumn.getTouchEvent()
											.getDetailSid(), curRecommColumn
											.getThumbUrl());
						} else if (curRecommColumn.getTouchEvent().getType()
								.equals("match")) {
							// 赛事直播
							Bundle bundle = new Bundle();
							// The detail screen reads game_id, game_sid and game_name.
							bundle.putString("game_id",
									String.valueOf(curRecommColumn
											.getTouchEvent().getDetailId()));
							// 添加ID特别是用作SQL 查询的

							bundle.putString("game_sid",
									curRecommColumn.getTouchEvent()
											.getDetailSid());

							// 添加game名称

							bundle.putString("game_name",
									curRecommColumn.getTitle());
							Intent in = new Intent(getActivity()
									.getApplicationContext(),
									GameDetailActivity.class);

							in.putExtras(bundle);
							// Started through the activity, so the result is
							// delivered to MainActivity.
							pActivity.startActivityForResult(in, MainActivity.REQUEST_GAME_DETAIL);

						} else if (curRecommColumn.getTouchEvent().getType()
								.equals("recording")) {
							// 录播
							Bundle bundle = new Bundle();
							// Recording detail gets the same three extras as a match but is
							// started from this fragment without a result.
							bundle.putString("game_id",
									String.valueOf(curRecommColumn
											.getTouchEvent().getDetailId()));
							// 添加ID特别是用作SQL 查询的

							bundle.putString("game_sid",
									curRecommColumn.getTouchEvent()
											.getDetailSid());

							// 添加game名称

							bundle.putString("game_name",
									curRecommColumn.getTitle());
							Intent in = new Intent(getActivity()
									.getApplicationContext(),
									RecordingDetailActivity.class);

							in.putExtras(bundle);
							startActivity(in);

						} else if (curRecommColumn.getTouchEvent().getType()
								.equals("news")) {

							Bundle b = new Bundle();
							// News detail needs only the sid.
							b.putString("news_sid",
									curRecommColumn.getTouchEvent()
											.getDetailSid());
							Intent in = new Intent(getActivity()
									.getApplicationContext(),
									NewsDetailActivity.class);
							in.putExtras(b);// 设置要传到第二个activity里的数据。

							startActivity(in);
						} else if (curRecommColumn.getTouchEvent().getType()
								.equals("image")) {
							// The gallery gets the album sid and its title.
							Bundle b = new Bundle();
							b.putString("album_sid",
									curRecommColumn.getTouchEvent()
											.getDetailSid());
							b.putString("album_name",
									curRecommColumn.getTitle());

							Intent in = new Intent(getActivity()
									.getApplicationContext(),
									GalleryActivity.class);
							in.putExtras(b);
							startActivity(in);

						}
					}
				}
			}
			// Every release resets the peak and frees the gesture's tracker, so each gesture starts
			// measuring from zero.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				maxVelocity = 0;
				if (mVelocity != null) {
					mVelocity.recycle();
					mVelocity = null;
				}
			}

			// computeCurrentVelocity(1000) gives pixels per second, the unit of the 1000 threshold
			// above.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (mVelocity == null)
					mVelocity = VelocityTracker.obtain();
				VelocityTracker velocity = mVelocity;
				velocity.addMovement(event);
				velocity.computeCurrentVelocity(1000);
				Utils.printLog(TAG,
						"velocity.getXVelocity()>>>" + velocity.getXVelocity());
				if (Math.abs(velocity.getXVelocity()) > maxVelocity) {
					maxVelocity = Math.abs(velocity.getXVelocity());
				}
			}
			// requestDisallowInterceptTouchEvent keeps ancestor views such as the list from taking
			// over the rest of the gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v instanceof ViewGroup) {
					startX = event.getX();
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);

				}
			}
			// Returning false lets the ViewPager handle every event itself.
			return false;
		}
	};

		
	/**
	 * 异步加载页面形式：列表形式；upDown 大于 0 时先清空列表
	 */

	private class GetPullViewRefreshDataTask extends
			AsyncTask<String, Void, List<SimpleProgram>> {

		/**
		 * A positive value clears the adapter rows before a non-empty result is added; 0 appends.
		 */
		private int upDown = 0;

		public GetPullViewRefreshDataTask(int upDown) {
			super();
			this.upDown = upDown;
		}

		@Override
		protected void onPreExecute() {
			// 执行前操作

			super.onPreExecute();
			// onPreExecute runs on the main thread before the request, so the list is shown and
			// the parent marked refreshing first.
			hideEmptyView();
		}

		@Override
		protected List<SimpleProgram> doInBackground(String... urls) {
			// Only the first URL is read.
			return loadXmlFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(List<SimpleProgram> result) {
			Utils.printLog(TAG,
					"mAdapter.getCount() : " + mAdapter.getCount());
			if (result != null) {
				Utils.printLog(TAG, "result.getCount() : " + result.size());
			}
			
			// Row counter starting at 1 because row 0 is the banner; it follows the row each
			// program and game would take.
			int counter = 1;

			if (result == null) {
				// A count of 1 means only the header row exists, so a failed load shows the empty
				// view; with rows present they stay and a toast is shown. The pull ends either way.
				myListView.onRefreshComplete();
				if (mAdapter.getCount() == 1) {
					showEmptyView();
				} else {
					if (getParentFragment() instanceof MainFragment) {
						((MainFragment) getParentFragment()).setRefreshing(false);
					}
					pActivity.invalidateOptionsMenu();
					Toast.makeText(pActivity, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			} else {
				// 执行后操作
				if (result.size() > 0) {
					// Defaults to row 1, the first separator, when no program is flagged current.
					curPos = 1;

					if (upDown > 0) {
						// Cleared without notifying; the single notify after the loop redraws
						// once.
						mAdapter.emptyNoRefresh();
					}
					// Each program adds a date separator row, then its games. Example: programs
					// with 3 and 2 games give rows 1 (separator), 2-4, 5 (separator), 6-7; if the
					// second is current, curPos is 5. The counter advances even when the adapter
					// skips a repeated date or game id.
					for (SimpleProgram p : result) {
						programs.add(p);
						String gameDate = p.getDate();
						mAdapter.addSeparatorItem(gameDate);
						if (p.isCurrent()) {
							curPos = counter;
						}
						counter++;
						// 添加game
						for (SimpleGame g : p.getGames()) {
							mAdapter.addItem(g);
							counter++;
						}
					}

					// This also reloads the reminder states from the database for the new rows.
					mAdapter.notifyDataSetChanged();
					Utils.printLog(TAG, ">>>>>>>>pos pos pos" + String.valueOf(curPos));
					
				}				

				// 推荐大的钮
				if (recommendColumnList.size() == 0) {
					// With no banner entries all three banner views are hidden, but the header row
					// stays in the list.
					recommendLayout.setVisibility(View.GONE);
					mRecommColPager.setVisibility(View.GONE);
					mRecommColIndicator.setVisibility(View.GONE);

					recommendLayout.invalidate();
					mRecommColPager.invalidate();
					mRecommColIndicator.invalidate();
				} else {
					recommendLayout.setVisibility(View.VISIBLE);
					mRecommColPager.setVisibility(View.VISIBLE);
					mRecommColIndicator.setVisibility(View.VISIBLE);

					// When pages already exist, their title and image views are updated in place,
					// found by the tags mainRecommTitle and mainRecommImage plus the index; views
					// not found are skipped.
					if (mRecommColAdapter.getCount() != 0) {
						mRecommColAdapter
								.refreshListViews(recommendColumnList);
						for (int i = 0; i < recommendColumnList.size(); i++) {

							ImageView mainRecommImage = (ImageView) mRecommColPager
									.findViewWithTag("mainRecommImage" + i);
							TextView mainRecommText = (TextView) mRecommColPager
									.findViewWithTag("mainRecommTitle" + i);
							if (mainRecommText != null) {
								mainRecommText.setText(recommendColumnList.get(
										i).getTitle());
							}
							if (mainRecommImage != null) {
								// 远程加载图片
								UrlImageViewHelper.setUrlDrawable(
										mainRecommImage, Utils
												.getThumbUrlBySid(recommendColumnList
														.get(i).getThumbId()));
							}
						}

						mRecommColAdapter.notifyDataSetChanged();
					} else {
						mRecommColAdapter
								.refreshListViews(recommendColumnList);
						mRecommColAdapter.notifyDataSetChanged();
					}
					recommendLayout.invalidate();
					mRecommColPager.invalidate();
				}

				// The success path ends the parent's refreshing state and the pull gesture; this
				// also runs for an empty result.
				if (getParentFragment() instanceof MainFragment) {
					((MainFragment) getParentFragment()).setRefreshing(false);
				}
				pActivity.invalidateOptionsMenu();
				myListView.onRefreshComplete();

				super.onPostExecute(result);

			}

		}
	}

	// 列表视图适配器，同时对于程表日期进行分隔线处理
	public class MainHotContentAdapter extends BaseAdapter {

		private static final String TAG = "MainHotContentAdapter";
		private static final String ZBB_ALARM = "zbb_alarm";

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private ImageLoader imageLoader;

		private View clickView;

		/**
		 * Ids of games with a reminder set, read from GameDbHandler in notifyDataSetChanged and
		 * edited by the checkbox listener.
		 */
		private List<Integer> mAlarmStates = new ArrayList<Integer>();

		/**
		 * Rows after the banner: a String is a date separator, a SimpleGame a game; list position
		 * p maps to index p-1.
		 */
		private LinkedList allGames = new LinkedList();

		/**
		 * String ids of games already added; addItem and addFirstItem skip an id seen before.
		 */
		private ArrayList<String> allProgramIds = new ArrayList<String>();
		/**
		 * Separator dates already added, so a date appears once even if several programs share it.
		 */
		private ArrayList<String> allDateSecs = new ArrayList<String>();

		/**
		 * Indexes into allGames recorded for separators.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();

		private final static int TYPE_GAME = 0;
		private final static int TYPE_SEPARATOR = 1;
		/**
		 * getViewTypeCount reports these two kinds.
		 */
		private final static int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		public MainHotContentAdapter(Context mContext) {

			this.mContext = mContext;
			this.mLayoutInflater = LayoutInflater.from(mContext);
			imageLoader = new ImageLoader(mContext);

		}
		
		/**
		 * Clears all rows and duplicate checks without redrawing; the caller has to notify
		 * afterwards.
		 */
		public void emptyNoRefresh(){
			allGames.clear();
			allProgramIds.clear();
			allDateSecs.clear();
			mSeparatorsSet.clear();

		}

		/**
		 * Clears and redraws at once, leaving only the banner row.
		 */
		public void empty() {
			allGames.clear();
			allProgramIds.clear();
			allDateSecs.clear();
			mSeparatorsSet.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Appends a game unless its id is already present; a duplicate is dropped silently.
		 */
		public void addItem(final SimpleGame item) {
			if (!allProgramIds.contains(String.valueOf(item.getId()))) {
				this.allGames.add(item);
				this.allProgramIds.add(String.valueOf(item.getId()));
			}
		}

		// 添加顶部的program
		public void addFirstItem(final SimpleGame item) {
			if (!allProgramIds.contains(String.valueOf(item.getId()))) {
				this.allGames.addFirst(item);
				this.allProgramIds.add(String.valueOf(item.getId()));
			}
		}

		/**
		 * Appends a date row unless that exact string was seen, recording its index.
		 */
		public void addSeparatorItem(final String item) {
			if (!allDateSecs.contains(item)) {
				this.allDateSecs.add(item);
				this.allGames.add(item);
				// save separator position
				mSeparatorsSet.add(allGames.size() - 1);
			}
		}

		// 添加顶部的programSection
		public void addFirstSeparatorItem(final String item) {
			if (!allDateSecs.contains(item)) {
				this.allDateSecs.add(item);
				this.allGames.addFirst(item);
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
			// One more than allGames, for the banner header at position 0.
			return allGames.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 is the banner and has no item here; callers pass 1 or more.
			return allGames.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			// gameDbHandler; the alarm states are read again for every change of the rows
			if (!allGames.isEmpty() && getActivity() != null) {
				if (gameDbHandler == null)
					gameDbHandler = new GameDbHandler(getActivity());
				mAlarmStates = gameDbHandler.getAllSubScriByGames(allGames);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused: each call inflates a fresh row and a fresh holder.
			View res;
			ListItemView listItemView = new ListItemView();

			if (position == 0 && recommendLayout != null) {
				res = recommendLayout;
			} else if (allGames.get(position - 1) instanceof String) {

				res = mLayoutInflater.inflate(R.layout.game_date_section, null);

				listItemView.weekTitle = (TextView) res
						.findViewById(R.id.main_hot_title_week);
				res.setTag(listItemView);

				// Separator text is split on spaces and its first two parts are shown, so it needs
				// at least two space-separated parts.
				String[] dateWeek = (((String) allGames.get(position - 1))
						.split(" "));

				listItemView.weekTitle.setText(dateWeek[0] + " "
						+ dateWeek[1]);

			} else {
				// 任何赛程
				res = mLayoutInflater.inflate(R.layout.item_hot_match, null);

				listItemView.tvMatchType = (TextView) res
						.findViewById(R.id.tv_new_type);
				listItemView.tvMatchTime = (TextView) res
						.findViewById(R.id.tv_match_time);
				listItemView.tvVs = (TextView) res.findViewById(R.id.tv_new_vs);
				listItemView.voteNum = (TextView) res
						.findViewById(R.id.vote_num);
				listItemView.tvsService = (TextView) res
						.findViewById(R.id.tv_new_tvs);
				listItemView.alarmBtn = (CheckBox) res
						.findViewById(R.id.alarm_btn);
				listItemView.importantLabel = (ImageView) res
						.findViewById(R.id.important_label);
				res.setTag(listItemView);

				// 添加对应的信息
				SimpleGame game = (SimpleGame) allGames.get(position - 1);
				listItemView.tvVs.setText(game.getName());
				listItemView.tvsService.setText(game.getSource());

				listItemView.tvMatchType.setText(game.getInfo());

				// The vote count is formatted by ZbbUtils.getDigDesc from the game's dig value.
				listItemView.voteNum.setText(ZbbUtils.getDigDesc(game.getDig()
						.intValue()));

				// 显示时间
				String timeName = game.getTimeName();

				// The literal 正直播 (live now) gets the live background and colour, 已结束 (ended)
				// hides the reminder box, and both get 14 sp text.
				if (timeName.equals("正直播")) {
					listItemView.tvMatchTime.setBackgroundResource(R.drawable.live_f);
					listItemView.tvMatchTime.setTextColor(mContext
							.getResources().getColor(R.color.live_txt_color));
				}

				// 正直播或者已结束的4个字超出大小将其缩小一点

				if (timeName.equals("正直播") || timeName.equals("已结束")) {
					listItemView.tvMatchTime.setTextSize(14);
				}

				if (timeName.equals("已结束")) {
					listItemView.alarmBtn.setVisibility(View.GONE);
				}

				listItemView.tvMatchTime.setText(timeName);

				// The game id travels in the content description so the shared checkbox listener
				// can parse it back.
				listItemView.alarmBtn.setContentDescription(String.valueOf(game
						.getId()));

				if (gameDbHandler == null) {
					gameDbHandler = new GameDbHandler(getActivity()
							.getApplicationContext());
				}

				// With no stored reminders the box keeps its layout's default state.
				if (!mAlarmStates.isEmpty()) {
					if (mAlarmStates.contains(game.getId())) {
						listItemView.alarmBtn.setChecked(true);
					} else {
						listItemView.alarmBtn.setChecked(false);
					}
				}

				// Important games show the label and a bold title in the colour string from
				// getTitleColor, which Color.parseColor must accept.
				if (game.getIsImportant()) {
					listItemView.importantLabel.setVisibility(View.VISIBLE);

					listItemView.tvVs.setTypeface(null, Typeface.BOLD);
					listItemView.tvVs.setTextColor(Color.parseColor(game
							.getTitleColor()));

				} else {
					listItemView.importantLabel.setVisibility(View.INVISIBLE);
				}

				// The listener is attached after setChecked, so filling a fresh row sends no
				// subscribe request.
				listItemView.alarmBtn
						.setOnCheckedChangeListener(mStarCheckedChanceChangeListener);

			}

			return res;
		}

		/**
		 * Shared by every row's reminder box: checking adds the id locally and calls the subscribe
		 * URL, unchecking removes it and calls the cancel URL; nothing is sent when the local
		 * state already matches.
		 */
		private CompoundButton.OnCheckedChangeListener mStarCheckedChanceChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				String guideStr = pActivity.getSharedPreferences(ZBB_ALARM,
						Context.MODE_PRIVATE).getString("alarm_guide", "");

				Utils.printLog(TAG, ">>>>>>isChecked>>>"
						+ String.valueOf(isChecked));

				if (isChecked) {
					Integer progId = Integer.parseInt(buttonView
							.getContentDescription().toString());

					if (!mAlarmStates.contains(progId)) {
						mAlarmStates.add(progId);
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						// The device id comes from the default preferences key bd_user_id, or an
						// empty string.
						String clientId = preferences
								.getString("bd_user_id", "");

						String subscriUrl = Config.PROGRAM_SUBSCRIBE_URL
								+ "?device_id=" + clientId + "&program_id="
								+ String.valueOf(progId);

						// Params are the URL, the type (0 subscribe, 1 cancel) and the program id.
						focusOnTask = new FocusOnAsyncTask().execute(subscriUrl, "0",
								String.valueOf(progId));

					}

				} else {
					Integer progId = Integer.parseInt(buttonView
							.getContentDescription().toString());
					if (mAlarmStates.contains(progId)) {
						// remove(Object) removes the id value, not an index, because progId is an
						// Integer.
						mAlarmStates.remove(progId);
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						String clientId = preferences
								.getString("bd_user_id", "");
						String cancelSubscriUrl = Config.PROGRAM_CANCELSUBSCRIBE_URL
								+ "?device_id="
								+ clientId
								+ "&program_id="
								+ String.valueOf(progId);
						focusOnTask = new FocusOnAsyncTask().execute(cancelSubscriUrl,
								"1", String.valueOf(progId));

					}

				}

			}

		};

		/**
		 * 关注的异步处理
		 */

		public class FocusOnAsyncTask extends AsyncTask<String, Void, Boolean> {
			/**
			 * type and progId are set in doInBackground from the string params and read in
			 * onPostExecute.
			 */
			private int type = 0;
			private Integer progId = 0;

			@Override
			protected Boolean doInBackground(String... params) {

				Utils.printLog(TAG,
						">>>>>>>>>>>FocusOnAsyncTask>>>>>>" + params[0]);
				type = Integer.parseInt(params[1]);
				progId = Integer.parseInt(params[2]);
				// The result is whether ZbbUtils reports the request as successful.
				return ZbbUtils.requestURIFromServer(params[0], mContext);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On success a cancel removes the t_ push tag and the stored subscription, and a
				// subscribe adds both.
				if (result) {
					if (type > 0) {
						if (gameDbHandler == null) {
							gameDbHandler = new GameDbHandler(getActivity()
									.getApplicationContext());
						}

						List<String> tags = new ArrayList<String>();
						tags.add("t_" + progId);

						PushManager.delTags(mContext, tags);
						gameDbHandler.deleteSubScInfo(progId);
						Toast.makeText(mContext, "取消提醒成功",
								Toast.LENGTH_SHORT).show();

					} else {

						if (gameDbHandler == null) {
							gameDbHandler = new GameDbHandler(getActivity()
									.getApplicationContext());
						}

						List<String> tags = new ArrayList<String>();
						tags.add("t_" + progId);

						PushManager.setTags(mContext, tags);
						gameDbHandler.addSubScInfo(progId);
						Toast.makeText(mContext, "设置提醒成功",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// On failure a toast is shown and the rows are redrawn from the stored
					// subscriptions, so the box goes back to what the server holds.
					notifyDataSetChanged();
					if (type > 0) {
						Toast.makeText(mContext, "取消提醒失败",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(mContext, "设置提醒失败",
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		};

		/**
		 * Holder attached to each row with setTag; getView fills weekTitle for separators, and the
		 * match fields, alarmBtn and importantLabel for games.
		 */
		public final class ListItemView { // 表格数据内容
			public TextView dateTitle;
			public TextView tvMatchType;
			public TextView tvMatchTime;
			public TextView tvVs;
			public TextView voteNum;
			public TextView tvsService;
			public CheckBox alarmBtn;
			public ImageView tvMatchScore;
			public TextView weekTitle;
			public ImageView importantLabel;
		}

	}

	/**
	 * Returns false so the list keeps its normal scrolling and pull handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Utils.printLog(TAG, "onItemClick>>>");
		// Position is lowered by one here and again inside getItem, so list position p reads
		// allGames index p-2; separator rows do nothing.
		Object ob = mAdapter.getItem(position - 1);
		if (ob instanceof String) {

		} else {
			SimpleGame game = (SimpleGame) ob;

			// 进行Clickeffort
			RefreshCountAsyncTask task = new RefreshCountAsyncTask(pActivity);
			// A click count request for the game's sid is sent before the detail screen opens.
			task.execute(Config.PROGRAM_LIKE_URL + game.getSid());

			Bundle bundle = new Bundle();
			bundle.putString("game_id",
					String.valueOf(game.getId()));
			// 添加ID特别是用作SQL 查询的

			bundle.putString("game_sid", game.getSid());

			// 添加game名称

			bundle.putString("game_name", game.getName());
			Intent in = new Intent(getActivity().getApplicationContext(),
					GameDetailActivity.class);
			in.putExtras(bundle);
			// Started through the activity, so MainActivity receives the result under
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
	 * Hands the URL to RecommendColumnParser and returns its columns; recommendColumnList is left
	 * unchanged.
	 */
	public List<RecommendColumn> loadRecommendJsonFormUrl(String url) {
		RecommendColumnParser rcp = new RecommendColumnParser();
		rcp.parse(url, pActivity);
		Utils.printLog(TAG,
				"getRecommendColumns size "
						+ rcp.getRecommendColumns().size());
		return rcp.getRecommendColumns();
	}

	/**
	 * 0 before the adapter exists, otherwise the rows including the banner, so 1 means no data
	 * yet.
	 */
	public int getItemCount() {
		int count = 0;
		if (mAdapter != null) {
			count = mAdapter.getCount();
		}		
		return count;
	}

}
