/*
 * Shows a paged feed of recommended items in a ListView, below a header that holds a swipeable
 * pager of featured columns and, on Ice Cream Sandwich and later, up to two featured games. Each
 * load sends a Volley GET built from the category path and parses the JSON with Gson. It then
 * either replaces the rows (first page and refresh) or appends them (next page, fetched when the
 * last row scrolls into view). A GDT native ad request runs alongside the first load, and
 * whichever finishes second fills or drops the rows whose target source is "ad", with
 * gdtAdDataList and mAdFailed as their shared state. Clicks on rows, pager pages and game slots
 * open their targets and send a count request to the log server.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.tortefen.sports.Application;
import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.adapters.MainRecommAdapter;
import org.tortefen.sports.adapters.RecommColPagerAdapter;
import org.tortefen.sports.asyntask.RefreshCountAsyncTask;
import org.tortefen.sports.interfaces.OnVideoPlayListener;
import org.tortefen.sports.models.GsonGame;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.RecommendIndexEntity;
import org.tortefen.sports.models.RecommendItem;
import org.tortefen.sports.models.RecommendSubset;
import org.tortefen.sports.models.Target;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbStringRequest;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * Owns the list, the header and the loading state; it serves as its own scroll listener for
 * paging, swipe-refresh listener for reloading, and video listener handed to the click helpers.
 */
public class MainRecommendFragment extends VideoBaseFragment implements AbsListView.OnScrollListener, OnVideoPlayListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "MainRecommendFragment";
	private MainRecommAdapter mAdapter;
	/**
	 * Pager adapter built once in the header setup and fed new columns on each first-page load.
	 */
	private RecommColPagerAdapter mRecommColAdapter;
	public static final String ARG_TYPE = "type";
	public static final String ARG_PATH = "path";
	/**
	 * Passed as the load type for the first page and for refreshes, where rows and column pager
	 * are replaced; TYPE_PULL_DOWN marks a next-page load, which only appends rows.
	 */
	public static final Integer TYPE_PULL_UP = 0;
	public static final Integer TYPE_PULL_DOWN = 1;
	/**
	 * Columns for the pager, replaced by each response; the click handlers index it by the pager's
	 * current page.
	 */
	private List<RecommendColumn> recommendColumnList = new ArrayList<RecommendColumn>();
	private ViewPager mRecommColPager;
	private CirclePageIndicator mRecommColIndicator;
	private View recommendLayout;
	private View topGameLayout;
	private View topGame1, topGame2;
	private LinearLayout mHeaderContainerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private TextView mEmptyView;
	private ImageView mClickRefresh;
	/**
	 * Page size sent as /limit/ in every list URL, first page and next pages alike.
	 */
	public static int LIMIT = 20;
	/**
	 * Visible row count from the latest onScroll, read by onScrollStateChanged to tell when the
	 * last row is on screen.
	 */
	private int mVisibleItemCount;
	private Activity pActivity;
	private List<RecommendItem> mRecommendItemList = new ArrayList<RecommendItem>();
	/**
	 * Games from the latest response; the two slots read its first and second entries.
	 */
	private List<GsonGame> recommendGameList = new ArrayList<GsonGame>();

	/**
	 * Category path put, URL-encoded, after /category/ in list URLs and after /i/ in log URLs;
	 * onCreate replaces it with the ARG_PATH argument.
	 */
	private String mPath = "all";
	private DisplayImageOptions options;
	private DisplayImageOptions gameOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * maxVelocity, startX and endX hold the state of one touch gesture on the pager, and the
	 * velocity is reset on release.
	 */
	private float maxVelocity = 0;
	private VelocityTracker mVelocity;
	private float startX = 0, endX = 0;
	/**
	 * True while a next-page request is in flight, so further scroll events don't start a second
	 * one.
	 */
	private boolean isDataLoading = false;
	private GDTNativeAd gdtnativead;
	/**
	 * Null until the ad library answers with at least one ad; a later list response then draws ads
	 * from it directly.
	 */
	private List<GDTNativeAdDataRef> gdtAdDataList;

	/**
	 * The ad picked last, shared by all placeholder rows it filled in that pass.
	 */
	private GDTNativeAdDataRef gdtNativeAdDataRef;
	/**
	 * Set once the ad request fails, so placeholder rows in every later response are dropped
	 * instead of waiting.
	 */
	private boolean mAdFailed = false;

	/**
	 * View handed to onExposured whenever an ad is picked.
	 */
	private View mGdtContainer;

	/**
	 * Row clicks: the ListView counts the header as position 0, so pos - 1 is the adapter index.
	 */
	private AdapterView.OnItemClickListener onRecommendItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// For example, tapping the fourth feed row gives pos 4 and adapter item 3.
			RecommendItem rItem = mAdapter.getItem(pos - 1);
			ZbbUtils.performRecommendItemClick(rItem.getTarget(), pActivity,
					rItem.getTitle(), MainRecommendFragment.this);

			// Only sources with a log type are counted. The URL is LOG_URL/i/<path>/<log
			// type>/<sid>/l/<index>, so with path "all" and index 3 it ends in
			// /i/all/<type>/<sid>/l/3.
			if (ZbbUtils.isContainLogType(rItem.getTarget().getSource())) {
				Utils.printLog(TAG,
						"log request >> " + Config.LOG_URL + "/i/"
								+ mPath + "/"
								+ ZbbUtils.getLogType(rItem.getTarget().getSource())
								+ "/" + rItem.getTarget().getSid() + "/l/"
								+ (pos - 1));
				new RefreshCountAsyncTask(pActivity)
						.execute(Config.LOG_URL + "/i/"
								+ mPath + "/"
								+ ZbbUtils.getLogType(rItem.getTarget().getSource())
								+ "/" + rItem.getTarget().getSid() + "/l/"
								+ (pos - 1));
			}

		}

	};

	private View.OnClickListener onRecommColumnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The current page index is checked against the list size before it is used; counted
			// clicks end in /s/<page index>.
			if (recommendColumnList.size() > mRecommColPager.getCurrentItem()) {
				RecommendColumn curRecommColumn = recommendColumnList
						.get(mRecommColPager.getCurrentItem());
				ZbbUtils.performRecommendColumnClick(curRecommColumn, pActivity,MainRecommendFragment.this);
				if (ZbbUtils.isContainLogType(curRecommColumn.getTouchEvent().getType())) {
					new RefreshCountAsyncTask(pActivity)
							.execute(Config.LOG_URL + "/i/"
									+ mPath + "/"
									+ ZbbUtils.getLogType(curRecommColumn.getTouchEvent().getType())
									+ "/"
									+ curRecommColumn.getTouchEvent().getDetailSid()+ "/s/"
									+ mRecommColPager.getCurrentItem());
				}
			}

		}

	};

	/**
	 * Opens GameDetailActivity for the first or second featured game with its sid and name; a slot
	 * does nothing when the list holds too few games.
	 */
	private View.OnClickListener onTopGameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.top_game1) {
				if (recommendGameList.size() > 0) {
					Intent in = new Intent(pActivity, GameDetailActivity.class);
					in.putExtra("game_sid", recommendGameList.get(0).sid);
					in.putExtra("game_name", recommendGameList.get(0).name);
					// Both top game slots use the same request code. The log suffix /g/ carries
					// the slot index, 0 or 1.
					pActivity.startActivityForResult(in, MainActivity.REQUEST_RECOMMEND_GAME);
					new RefreshCountAsyncTask(pActivity)
							.execute(Config.LOG_URL + "/i/"
									+ mPath + "/"
									+ ZbbUtils.getLogType("program") + "/"
									+ recommendGameList.get(0).sid + "/g/0");
				}
			} else if (v.getId() == R.id.top_game2) {
				if (recommendGameList.size() > 1) {
					Intent in = new Intent(pActivity, GameDetailActivity.class);
					in.putExtra("game_sid", recommendGameList.get(1).sid);
					in.putExtra("game_name", recommendGameList.get(1).name);
					pActivity.startActivityForResult(in, MainActivity.REQUEST_RECOMMEND_GAME);
					new RefreshCountAsyncTask(pActivity)
							.execute(Config.LOG_URL + "/i/"
									+ mPath + "/"
									+ ZbbUtils.getLogType("program") + "/"
									+ recommendGameList.get(1).sid + "/g/1");
				}
			}
		}

	};

	/**
	 * Tied to the refresh image that becomes visible when a request fails while the adapter is
	 * empty; it reloads the first page.
	 */
	private View.OnClickListener onRefreshLoadingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadInitData();

		}
	};
	// Keeps the swipe refresh layout from stealing horizontal swipes on the pager and treats short taps as column clicks
	private View.OnTouchListener mSuppressInterceptListener = new View.OnTouchListener() {
		// Returns false on every event, so the pager still gets and scrolls the gesture; the
		// listener only watches it.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Utils.printLog(TAG, "mSwipeRefreshLayout.setEnabled(false)");
			// Disabled on each event and enabled again only on ACTION_UP.
			mSwipeRefreshLayout.setEnabled(false);
			if (event.getAction() == MotionEvent.ACTION_UP
					&& v instanceof ViewGroup) {
				// A release counts as a tap when the fastest horizontal speed stayed under 1000
				// px/s and the finger moved under 100 px. Down at x=200, up at x=250 with a peak
				// of 400 px/s opens the current column; a tap opened this way sends no count
				// request.
				if ((int) maxVelocity < 1000) {
					endX = event.getX();
					if (Math.abs(endX - startX) < 100) {
						if (recommendColumnList.size() > mRecommColPager
								.getCurrentItem()) {
							RecommendColumn curRecommColumn = recommendColumnList
									.get(mRecommColPager.getCurrentItem());
							ZbbUtils.performRecommendColumnClick(curRecommColumn, pActivity,MainRecommendFragment.this);
						}
					}
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				maxVelocity = 0;
				if (mVelocity != null) {
					mVelocity.recycle();
					mVelocity = null;
				}
				Utils.printLog(TAG, "mSwipeRefreshLayout.setEnabled(true)");
				mSwipeRefreshLayout.setEnabled(true);
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// One tracker gathers the gesture's moves until the release frees it.
				if (mVelocity == null)
					mVelocity = VelocityTracker.obtain();
				VelocityTracker velocity = mVelocity;
				velocity.addMovement(event);
				// Units of 1000 give pixels per second; only the largest absolute X speed of the
				// gesture is kept.
				velocity.computeCurrentVelocity(1000);
				if (Math.abs(velocity.getXVelocity()) > maxVelocity) {
					maxVelocity = Math.abs(velocity.getXVelocity());
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& v instanceof ViewGroup) {
				// Records the start point for the tap test and tells the parent to leave the
				// gesture to the pager.
				startX = event.getX();
				((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
			}

			return false;
		}
	};

	@Override
	public int getTitleResourceId() {
		return R.string.app_name;
	}

	// 开启新的Fragment示例
	public static MainRecommendFragment newInstance(int type, String path) {
		// Type and path go into the arguments bundle so they survive fragment re-creation;
		// onCreate reads only the path.
		MainRecommendFragment f = new MainRecommendFragment();
		Bundle b = new Bundle();
		b.putString(ARG_PATH, path);
		b.putInt(ARG_TYPE, type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Kept for requests, intents, toasts and the ad library, all of which need the
			// activity.
			pActivity = activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mPath = args.getString(ARG_PATH);
			// A missing path becomes empty so URLEncoder.encode, which throws on null, gets a
			// string.
			if (mPath == null) {
				mPath = "";
			}
		}

	}

	/**
	 * Changes the category for later URLs only; it doesn't reload anything.
	 */
	@Override
	public void setmPath(String mPath) {
		this.mPath = mPath;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears support Fragment's private mChildFragmentManager field through reflection after
		// detaching. A missing field is only printed; an access failure is rethrown unchecked.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_recommend, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mClickRefresh = (ImageView) view.findViewById(R.id.click_refresh);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.ab_background));
		// A pull must travel 200 px before onRefresh fires.
		mSwipeRefreshLayout.setDistanceToTriggerSync(200);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The refresh image starts hidden; a failed request with an empty adapter shows it.
		mClickRefresh.setVisibility(View.GONE);
		mClickRefresh.setOnClickListener(onRefreshLoadingListener);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mEmptyView = (TextView) view.findViewById(R.id.empty_txt);
		mListView.setOnItemClickListener(onRecommendItemClickListener);
		mListView.setOnScrollListener(this);
		mGdtContainer = view.findViewById(R.id.gdt_container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initPullToRefreshLayout();
		// options serve list and pager images and gameOptions serve team logos; both show a fixed
		// drawable while loading, for an empty URI and on failure, and cache in memory and on
		// disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.item_list_header)
				.showImageForEmptyUri(R.drawable.item_list_header)
				.showImageOnFail(R.drawable.item_list_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		gameOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_team)
				.showImageForEmptyUri(R.drawable.ic_default_team)
				.showImageOnFail(R.drawable.ic_default_team).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	public void initPullToRefreshLayout() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Order matters: the header container must exist before the top views are added into it,
		// and addHeaderView runs before initListAdapter sets the adapter, which older ListView
		// versions require.
		mListView.setEmptyView(mEmptyView);
		initDbHandler();
		initHeaderContainerView();
		// Below Ice Cream Sandwich a header without the game slots is used, and the response
		// handler skips refreshTopRecommGames on those versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			initTopRecommendViewsV11();
		} else {
			initTopRecommendViews();
		}

		mListView.addHeaderView(mHeaderContainerView, null, false);

		// The ad request and the first list load run at the same time and may finish in either
		// order.
		gdtnativead = new GDTNativeAd(pActivity, "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", new GDTNativeAd.GDTNativeAdListener() {

			@Override
			public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs) {

				Utils.printLog(TAG, "onGDTNativeAdLoaded");
				if (refs != null) {
					Utils.printLog(TAG, "onGDTNativeAdLoaded >> " + refs.size());
					if (refs.size() > 0) {

						gdtAdDataList = refs;
						if (mRecommendItemList != null) {
							// Math.random() is in [0, 1), so the index runs from 0 to size-1; with
							// 3 ads and 0.7 it is 2.1, cast to 2. The one chosen ad fills every
							// placeholder row.
							int idx =(int) (Math.random() * gdtAdDataList.size());
							gdtNativeAdDataRef = gdtAdDataList.get(idx);
							gdtNativeAdDataRef.onExposured(mGdtContainer);
							// Walks the rows already in the adapter, which are there if the list
							// answered first.
							for (int i = 0; i < mAdapter.getCount(); i++) {
								if (mAdapter.getItem(i).getTarget().getSource().equals("ad")) {
									if (gdtNativeAdDataRef != null) {
										if (pActivity != null) {
											Utils.printLog(TAG, "pActivity instanceof MainActivity >> " + (pActivity instanceof MainActivity));
											if (pActivity instanceof MainActivity) {
												((MainActivity) pActivity).setAdDataRef(gdtNativeAdDataRef);
											}
										}
										// The replacement row carries source "gdt" and the ad
										// reference, so this loop won't match it again; the ad
										// also goes to MainActivity.
										RecommendItem recommendItem = new RecommendItem(gdtNativeAdDataRef.getIconUrl(), "刚刚", gdtNativeAdDataRef.getTitle(), gdtNativeAdDataRef.getDesc(), "", "推广", "green", 0,
												new Target("gdt", "", 0));
										recommendItem.getTarget().gdtNativeAdDataRef = gdtNativeAdDataRef;
										mAdapter.setItem(i, recommendItem);
										mAdapter.notifyDataSetChanged();
									} else {
										Utils.printLog(TAG, "mRecommendItemList remove >> " + i);
										// i-- keeps the index on the row that moved into the
										// removed slot.
										mAdapter.removeItem(i--);
										mAdapter.notifyDataSetChanged();
									}

								}
							}
						}
					}
				}
			}

			@Override
			public void onGDTNativeAdFail(int errorCode) {
				Utils.printLog(TAG, "onGDTNativeAdFail");
				// Rows already shown lose their placeholders here, and the flag makes later
				// responses drop theirs too.
				mAdFailed = true;
				if (mAdapter != null) {
					for (int i = 0; i < mAdapter.getCount(); i++) {
						if (mAdapter.getItem(i).getTarget().getSource().equals("ad")) {
							Utils.printLog(TAG, "mRecommendItemList remove >> " + i);
							mAdapter.removeItem(i--);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onGDTNativeAdDataSetChanged(GDTNativeAdDataRef adData) {
				Utils.printLog(TAG, "adData.getTitle() >> " + adData.getTitle());
			}

		});
		gdtnativead.loadAd(10);

		// The first page is requested with TYPE_PULL_UP, so it replaces whatever the adapter held.
		initListAdapter();
		loadInitDataByUrlAndType(Config.RECOMMEND_LIST_URL + "/limit/"
				+ LIMIT + "/category/" + URLEncoder.encode(mPath), TYPE_PULL_UP);

	}

	/**
	 * Vertical container added as the list's header; the pager layout is placed inside it.
	 */
	private void initHeaderContainerView() {
		mHeaderContainerView = new LinearLayout(mListView.getContext());
		mHeaderContainerView.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mHeaderContainerView.setLayoutParams(params);
	}

	/**
	 * The adapter is created once; a recreated list gets the same adapter back.
	 */
	private void initListAdapter() {
		if (mAdapter == null) {
				mAdapter = new MainRecommAdapter(pActivity, mRecommendItemList,options, false);
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Same first-page URL as onActivityCreated and onRefresh:
	 * RECOMMEND_LIST_URL/limit/20/category/<encoded path>.
	 */
	@Override
	public void loadInitData() {
		Utils.printLog(TAG, Config.RECOMMEND_LIST_URL + "/limit/" + LIMIT
				+ "/category/" + URLEncoder.encode(mPath));
		loadInitDataByUrlAndType(Config.RECOMMEND_LIST_URL + "/limit/"
				+ LIMIT + "/category/" + URLEncoder.encode(mPath), TYPE_PULL_UP);
	}

	/**
	 * Sends one GET for url and applies the answer according to type. The spinner is shown at once
	 * and stopped by either answer.
	 */
	public void loadInitDataByUrlAndType(String url, final int type) {
		Utils.printLog(TAG, "loadInitDataByUrlAndType url >> " + url);
		mListView.setVisibility(View.VISIBLE);
		mClickRefresh.setVisibility(View.GONE);
		mSwipeRefreshLayout.setRefreshing(true);

		ZbbStringRequest jsonObjReq = new ZbbStringRequest(pActivity,
				Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Utils.printLog(TAG, "response >> " + response);
						if (mSwipeRefreshLayout.isRefreshing()) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						try {
							GsonBuilder gsonb = new GsonBuilder();
							Gson gson = gsonb.create();
							RecommendIndexEntity mRecommEntity = gson.fromJson(
									response, RecommendIndexEntity.class);
							// The response's columns, items and games replace the fields
							// wholesale; items are null when the JSON lacks them.
							recommendColumnList = mRecommEntity.recommends;
							mRecommendItemList = mRecommEntity.items;
							if(mRecommendItemList != null){
								for (int i = 0; i < mRecommendItemList.size(); i++) {
									Utils.printLog(TAG, "mRecommendItemList getTitle i >>  " + mRecommendItemList.get(i).getTitle());
								}
							} 
							// Server rows whose source is "ad" are placeholders. They are filled
							// here only if ads have already loaded and removed if they already
							// failed; otherwise onGDTNativeAdLoaded fills them or onGDTNativeAdFail
							// removes them.
							if (mRecommendItemList != null) {
								for (int i = 0; i < mRecommendItemList.size(); i++) {
									// The random pick and the hand-off to MainActivity follow
									// onGDTNativeAdLoaded.
									if (mRecommendItemList.get(i).getTarget().getSource().equals("ad") && gdtAdDataList != null && gdtAdDataList.size() > 0) {
										int idx =(int) (Math.random() * gdtAdDataList.size());
										gdtNativeAdDataRef = gdtAdDataList.get(idx);
										gdtNativeAdDataRef.onExposured(mGdtContainer);
										if (gdtNativeAdDataRef != null) {
											if (pActivity != null) {
												Utils.printLog(TAG, "pActivity instanceof MainActivity >> " + (pActivity instanceof MainActivity));
												if (pActivity instanceof MainActivity) {
													((MainActivity) pActivity).setAdDataRef(gdtNativeAdDataRef);
												}
											}
											RecommendItem recommItem = new RecommendItem(gdtNativeAdDataRef.getIconUrl(), "刚刚", gdtNativeAdDataRef.getTitle(), gdtNativeAdDataRef.getDesc(), "", "推广", "green", 0,
													new Target("gdt", "", 0));
											recommItem.getTarget().gdtNativeAdDataRef = gdtNativeAdDataRef;
											mRecommendItemList.set(i, recommItem);
										} else {
											mRecommendItemList.remove(i--);
										}
									} else if (mAdFailed && mRecommendItemList.get(i).getTarget().getSource().equals("ad")) {
										// i-- steps back so the row shifted into slot i is checked
										// too.
										mRecommendItemList.remove(i--);
									}
								}
							}
							recommendGameList = mRecommEntity.programs;
							// Null items make the response unusable, so the empty view shows the
							// error text.
							if (mRecommendItemList == null) {
								mEmptyView.setText(R.string.zbb_recomm_error);
								isDataLoading = false;
							} else {
								// Rows, column pager and game slots change only when the page has
								// items; the column refresh ignores next-page loads, while the
								// game slots are rebuilt from every such response.
								if (mRecommendItemList.size() > 0) {
									refreshRecommendData(mRecommendItemList,
											type);
									refreshTopRecommColumn(recommendColumnList,
											type);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
										refreshTopRecommGames(recommendGameList);
									}
								} else {
									// An empty first page hides the list and shows the empty text;
									// an empty next page changes nothing on screen.
									if (type == TYPE_PULL_UP) {
										mListView.setVisibility(View.INVISIBLE);
										mEmptyView
												.setText(R.string.zbb_recomm_empty);
									}

								}
								// Each answer clears the paging flag set in onScrollStateChanged,
								// as do an answer without items, a failed parse and a failed request.
								isDataLoading = false;
							}
						} catch (Exception e) {
							// A parse failure or other exception leaves the current rows in place
							// and shows a toast.
							e.printStackTrace();
							isDataLoading = false;
							Toast.makeText(pActivity, "示例应用小编们正在紧张的调试，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mSwipeRefreshLayout.isRefreshing()) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						isDataLoading = false;
						// The refresh image appears only when no rows are on screen.
						if (mAdapter != null && mAdapter.getCount() == 0) {
							mClickRefresh.setVisibility(View.VISIBLE);
						}
						Toast.makeText(pActivity, "网络貌似不给力哦",
								Toast.LENGTH_SHORT).show();
					}
				});

		// Adding request to request queue
		Application.getLastInstance().addToRequestQueue(jsonObjReq);

	}

	/**
	 * Zero games hide the slot row, one game fills only the first slot, and two or more fill both;
	 * games past the second are not shown.
	 */
	protected void refreshTopRecommGames(List<GsonGame> gameList) {
		if (gameList.size() == 0) {
			topGameLayout.setVisibility(View.GONE);
		} else if (gameList.size() == 1) {
			topGameLayout.setVisibility(View.VISIBLE);
			GsonGame game = gameList.get(0);
			buildUpTopGame(topGame1, game);
			topGame2.setVisibility(View.GONE);
			topGame1.setVisibility(View.VISIBLE);
		} else {
			topGameLayout.setVisibility(View.VISIBLE);
			GsonGame game = gameList.get(0);
			buildUpTopGame(topGame1, game);
			GsonGame game1 = gameList.get(1);
			buildUpTopGame(topGame2, game1);
			topGame2.setVisibility(View.VISIBLE);
			topGame1.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills one slot's league, time, names and scores, and loads both team logos with gameOptions.
	 */
	private void buildUpTopGame(View topGame, GsonGame game) {
		((TextView) topGame.findViewById(R.id.league_desc))
				.setText(game.leagueDesc);
		((TextView) topGame.findViewById(R.id.time)).setText(game.timeName);
		((TextView) topGame.findViewById(R.id.team_name_h))
				.setText(game.homeInfo.name);
		((TextView) topGame.findViewById(R.id.team_name_g))
				.setText(game.guestInfo.name);
		((TextView) topGame.findViewById(R.id.team_score_h))
				.setText(game.homeInfo.score);
		((TextView) topGame.findViewById(R.id.team_score_g))
				.setText(game.guestInfo.score);
		imageLoader
				.displayImage(
						game.homeInfo.logo,
						(ImageView) topGame.findViewById(R.id.team_ico_h),
						gameOptions);
		imageLoader.displayImage(game.guestInfo.logo,
				(ImageView) topGame.findViewById(R.id.team_ico_g), gameOptions);
	}

	/**
	 * Builds the header for Ice Cream Sandwich and later. The layout and pager adapter are created
	 * once and kept, so a recreated view reuses them.
	 */
	private void initTopRecommendViews() {
		if (recommendLayout == null) {
			recommendLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.recommend_pic_layout, null);
		}
		if (mRecommColAdapter == null) {
			mRecommColAdapter = new RecommColPagerAdapter(getActivity(),
					recommendColumnList, onRecommColumnClickListener, options);
			mRecommColPager = (ViewPager) recommendLayout
					.findViewById(R.id.recommend_page);
			mRecommColPager.setOnTouchListener(mSuppressInterceptListener);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			pActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int recommColPagerWidth = displaymetrics.widthPixels;
			RelativeLayout.LayoutParams mRecommColPagerLayoutParam = (RelativeLayout.LayoutParams) mRecommColPager
					.getLayoutParams();
			// Page images are 5:3 plus the title strip: a 1080 px wide screen gives 648 px plus
			// the title height.
			mRecommColPagerLayoutParam.height = recommColPagerWidth * 3 / 5
					+ getResources().getDimensionPixelSize(
							R.dimen.recomm_column_title_height);
			mRecommColPager.setLayoutParams(mRecommColPagerLayoutParam);
			mRecommColPager.setAdapter(mRecommColAdapter);
			mRecommColIndicator = (CirclePageIndicator) recommendLayout
					.findViewById(R.id.recommend_indicator);
			mRecommColIndicator.setViewPager(mRecommColPager);
			topGameLayout = recommendLayout.findViewById(R.id.top_game_layout);
			topGame1 = recommendLayout.findViewById(R.id.top_game1);
			topGame2 = recommendLayout.findViewById(R.id.top_game2);
			topGame1.setOnClickListener(onTopGameClickListener);
			topGame2.setOnClickListener(onTopGameClickListener);
		}
		if (recommendLayout != null) {
			Utils.printLog(TAG, "recommendLayout.getParent() >>> "
					+ (recommendLayout.getParent() == null));
			// recommendLayout is kept across view recreation. It is taken out of the old header
			// first, because adding a view that already has a parent throws.
			if (recommendLayout.getParent() != null) {
				((ViewGroup) recommendLayout.getParent()).removeView(recommendLayout);
			}
			mHeaderContainerView.addView(recommendLayout);
		}
	}

	/**
	 * Header for older versions: the same pager setup, without the title strip in the height and
	 * without game slots.
	 */
	private void initTopRecommendViewsV11() {
		if (recommendLayout == null) {
			recommendLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.recommend_pic_layout_v11, null);
		}
		if (mRecommColAdapter == null) {
			mRecommColAdapter = new RecommColPagerAdapter(getActivity(),
					recommendColumnList, onRecommColumnClickListener, options);
			mRecommColPager = (ViewPager) recommendLayout
					.findViewById(R.id.recommend_page);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mRecommColPager.setOnTouchListener(mSuppressInterceptListener);
			}

			DisplayMetrics displaymetrics = new DisplayMetrics();
			pActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int recommColPagerWidth = displaymetrics.widthPixels;
			RelativeLayout.LayoutParams mRecommColPagerLayoutParam = (RelativeLayout.LayoutParams) mRecommColPager
					.getLayoutParams();
			// A 480 px wide screen gives 288 px.
			mRecommColPagerLayoutParam.height = recommColPagerWidth * 3 / 5;
			mRecommColPager.setLayoutParams(mRecommColPagerLayoutParam);
			mRecommColPager.setAdapter(mRecommColAdapter);
			mRecommColIndicator = (CirclePageIndicator) recommendLayout
					.findViewById(R.id.recommend_indicator);
			mRecommColIndicator.setViewPager(mRecommColPager);
		}
		if (recommendLayout != null) {
			Utils.printLog(TAG, "recommendLayout.getParent() >>> "
					+ (recommendLayout.getParent() == null));
			if (recommendLayout.getParent() != null) {
				((ViewGroup) recommendLayout.getParent()).removeView(recommendLayout);
			}
			mHeaderContainerView.addView(recommendLayout);

		}
	}

	/**
	 * TYPE_PULL_UP empties the adapter and scrolls back to the top before adding; TYPE_PULL_DOWN
	 * keeps the rows and appends the new page in order.
	 */
	private void refreshRecommendData(List<RecommendItem> params, int typePull) {
		if (typePull == TYPE_PULL_UP) {
			mAdapter.emptyNoRefresh();
			if ((mListView != null) && (mListView.getChildCount() > 0)) {
				mListView.smoothScrollToPosition(0);
			}

		}
		Iterator<RecommendItem> it = params.iterator();
		while (it.hasNext()) {
			mAdapter.addItem(it.next());
		}
		mAdapter.notifyDataSetChanged();

	}

	private void refreshTopRecommColumn(List<RecommendColumn> rcList,
			int typePull) {
		// Next-page loads leave the pager as it is.
		if (typePull != TYPE_PULL_DOWN) {
			Utils.printLog(TAG, "rcList.size() >>" + rcList.size());
			// With no columns the header layout, pager and indicator are all hidden.
			if (rcList.size() == 0) {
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
				if (mRecommColAdapter.getCount() == 0) {
					mRecommColAdapter.refreshListViews(rcList);
					mRecommColAdapter.notifyDataSetChanged();
				} else {
					// Besides handing over the list, page views the pager already built are
					// updated in place, found by the tags mainRecommImage<i> and
					// mainRecommTitle<i>; a page not yet built is skipped.
					mRecommColAdapter.refreshListViews(rcList);
					for (int i = 0; i < rcList.size(); i++) {
						ImageView mainRecommImage = (ImageView) mRecommColPager
								.findViewWithTag("mainRecommImage" + i);
						TextView mainRecommText = (TextView) mRecommColPager
								.findViewWithTag("mainRecommTitle" + i);
						if (mainRecommText != null) {
							mainRecommText.setText(rcList.get(i).getTitle());
						}
						if (mainRecommImage != null) {
							imageLoader.displayImage(
									Utils.getThumbUrlBySid(rcList.get(i).getThumbId()),
									mainRecommImage);
						}
					}
					mRecommColAdapter.notifyDataSetChanged();
				}
				// Goes back to the first page after each refresh.
				if (mRecommColPager.getChildCount() > 0) {
					mRecommColPager.setCurrentItem(0);
				}
				mRecommColPager.invalidate();
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mVisibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Positions and getCount both include the header. Paging starts when the last row is
		// visible: first visible 15, 6 visible and count 21 give 21 >= 21.
		int m = mListView.getFirstVisiblePosition();
		int n = mListView.getCount();
		if ((m + mVisibleItemCount) >= n) {
			// Setting the flag before the request means later scroll state changes at the bottom
			// start no further request until it is cleared.
			if (!isDataLoading) {
				isDataLoading = true;
				pullUpToRefresh();
			}
		}
	}

	private void pullUpToRefresh() {
		if ((mAdapter != null) && (mAdapter.getCount() > 0)) {
			// The next page starts at the cursor carried by the last row; with next 40 the URL
			// ends /start/40/limit/20/category/<path>.
			int next = mAdapter.getItem(mAdapter.getCount() - 1).getNext();
			Utils.printLog(TAG, "next >>" + next);
			loadInitDataByUrlAndType(Config.RECOMMEND_LIST_URL + "/start/"
					+ next + "/limit/" + LIMIT + "/category/"
					+ URLEncoder.encode(mPath), TYPE_PULL_DOWN);
		}
	}

	/**
	 * A column's video plays with its data URL, title, detail sid and thumbnail.
	 */
	@Override
	public void onVideoPlay(RecommendColumn curRecommColumn) {
		playVideo(curRecommColumn.getTouchEvent().getDataUrl(), curRecommColumn
				.getTitle(), curRecommColumn.getTouchEvent().getDetailSid(),
				curRecommColumn.getThumbUrl());
	}

	@Override
	public void onVideoPlay(RecommendSubset recommSubset) {
	}

	@Override
	public void onVideoPlay(Target target) {
		// Only the sid is known here, so URL, title and thumbnail are passed empty.
		playVideo("", "", target.getSid(), "");

	}

	@Override
	public void onRefresh() {
		// A swipe reloads the first page, replacing the rows and the pager.
		loadInitDataByUrlAndType(Config.RECOMMEND_LIST_URL + "/limit/"
				+ LIMIT + "/category/" + URLEncoder.encode(mPath), TYPE_PULL_UP);

	}

}
