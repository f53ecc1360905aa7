/*
 * Shows one category's matches, fetched from the server address that mPath selects, in a
 * RecyclerView with sticky date headers, and lets the user subscribe to or unsubscribe from push
 * reminders per match. The adapters are created in onActivityCreated, which then calls
 * loadInitData; a GetPullViewRefreshDataTask calls back onPreAction, onDataLoaded to parse the
 * response and onPostAction to update the list. TYPE_PULL_UP loads replace the whole list, both
 * from the first load and from swipe-to-refresh. TYPE_PULL_DOWN loads start when scrolling nears
 * the end and append games newer than the last row's date. Reminder toggles run a FocusOnAsyncTask
 * whose onAlarmSuccess callback updates push tags, the local subscription table and the rows.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.eowise.recyclerview.stickyheaders.OnHeaderClickListener;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.adapters.MatchHeaderAdapter;
import org.tortefen.sports.adapters.UnFinishedMatchAdapter;
import org.tortefen.sports.asyntask.FocusOnAsyncTask;
import org.tortefen.sports.asyntask.GetPullViewRefreshDataTask;
import org.tortefen.sports.asyntask.RefreshCountAsyncTask;
import org.tortefen.sports.models.CustomTag;
import org.tortefen.sports.models.SimpleGame;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.parser.ProgramJsonParser;
import org.tortefen.sports.utils.AndroidUtils;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;

public class MatchFragment extends BaseFragment
		implements GetPullViewRefreshDataTask.OnDataLoadListener<SimpleProgram>, FocusOnAsyncTask.OnAlarmSuccessListener, OnHeaderClickListener  {
	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back
	 * into mPath and mImportant.
	 */
	private static final String ARG_PATH = "path";
	private static final String ARG_IMPORTANT = "important";
	/**
	 * Kept as "all" only when the fragment has no arguments; onCreate replaces it with the
	 * ARG_PATH value, or "" when that value is null.
	 */
	private String mPath = "all";
	private boolean mImportant;
	private StickyHeadersItemDecoration top;
	private RecyclerView recyclerView;
	private ProgressBar mProgressBar;
	private ImageView mClickRefresh;
	private TextView mEmptyView;
	private MatchHeaderAdapter mHeaderAdapter;
	private UnFinishedMatchAdapter mAdapter;
	/**
	 * Empty when the adapters are built in onActivityCreated; it seeds both UnFinishedMatchAdapter
	 * and MatchHeaderAdapter.
	 */
	private List<SimpleGame> mGames = new ArrayList<SimpleGame>();
	private GetPullViewRefreshDataTask<SimpleProgram> initDataTask;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private DisplayImageOptions options;
	private StickyHeadersBuilder stickyHeaderBuilder;
	private LinearLayoutManager layoutManager;
    private Activity pActivity;
    /**
     * Passed to the load task and handed back as typePull in onPreAction and onPostAction;
     * comparing these Integer constants with an int typePull unboxes them, so the values are
     * compared, not references.
     */
    private static final Integer TYPE_PULL_UP = 0;
    private static final Integer TYPE_PULL_DOWN = 1;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for the scroll listener, so only one TYPE_PULL_DOWN load is started at a time. The
     * listener clears it and onPostAction sets it again, but only when the result list is
     * non-null.
     */
    private boolean loading = true;
    private String nogame = "最近7天暂无相关比赛";

	public MatchFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because the click listeners, task constructors and Toasts all take this Activity as
        // their context.
        pActivity = activity;
    }

    public static MatchFragment newInstance(String path, boolean isImportant) {
    		MatchFragment f = new MatchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putBoolean(ARG_IMPORTANT, isImportant);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setmPath(String mPath) {
		this.mPath = mPath;
	}

    /**
     * Each alarm button's CustomTag holds the program and team data, and the button's selected
     * state chooses the action. An unselected button whose tag has no alarm starts a subscribe
     * (action type 0). A selected button whose tag has an alarm starts an unsubscribe (action type
     * 1). Any other combination does nothing.
     */
    private View.OnClickListener onAlarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        		ViewGroup parent = (ViewGroup) view.getParent();
            CustomTag cTag = (CustomTag) view.getTag();
            Integer progId = cTag.id;
            Boolean isAlarm = cTag.isAlarm;
            Integer time = cTag.time;
            String sid = cTag.sid;
            String proName = cTag.name;
            String homeSid = cTag.homeSid;
            String awaySid = cTag.awaySid;
            String homeName = cTag.homeName;
            String awayName = cTag.awayName;
            if (! view.isSelected()) {
            		if (! isAlarm) { // 设置提醒
        				// The button is hidden and the row's alarm_loading view is shown until
        				// onAlarmSuccess rebinds the rows.
        				if (parent != null) {
        						View loadingView = parent.findViewById(R.id.alarm_loading);
        						loadingView.setVisibility(View.VISIBLE);
        						view.setVisibility(View.INVISIBLE);
        				}
            			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pActivity);
            			// The push device id saved under "bd_user_id" is sent as device_id, so the
            			// server subscribes this device to progId.
            			String clientId =  sp.getString("bd_user_id", "");
                		String subscriUrl = Config.PROGRAM_SUBSCRIBE_URL + "?device_id=" + clientId + "&program_id=" + progId;
                		Utils.printLog(TAG, "clientId >>" + clientId);
            			new FocusOnAsyncTask(pActivity, 0, progId, time, sid, proName, MatchFragment.this).execute(subscriUrl);
            		}
            } else {
            		if (isAlarm) {
            			// When the home or away team is in the user's favourite teams, the match
            			// cannot be unsubscribed on its own; a Toast points the user to the
            			// team-follow page, and no request is sent.
            			if (dbHandler.isFavTeamExist(homeSid)) {
            				Toast.makeText(pActivity, "取消" + homeName + "的比赛订阅请到'我的主场'取消球队关注", Toast.LENGTH_SHORT).show();
            			} else if (dbHandler.isFavTeamExist(awaySid)) {
            				Toast.makeText(pActivity, "取消" + awayName + "的比赛订阅请到'我的主场'取消球队关注", Toast.LENGTH_SHORT).show();
            			} else {
                    if (parent != null) {
                        View loadingView = parent.findViewById(R.id.alarm_loading);
                        loadingView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.INVISIBLE);
                    }
	            			// 取消服务端的订阅关系
	            			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pActivity);
	            			String clientId =  sp.getString("bd_user_id", "");
	            			String cancelSubscriUrl = Config.PROGRAM_CANCELSUBSCRIBE_URL + "?device_id=" + clientId + "&program_id=" + progId;
	            			FocusOnAsyncTask task = new FocusOnAsyncTask(pActivity, 1, progId, time, sid, proName, MatchFragment.this);
	            			task.execute( cancelSubscriUrl);
            			}
            		}
            }
        }
    };

    private View.OnClickListener onCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
					Utils.printLog(TAG, "onCardClickListener");
					// The adapter stores the row position in the card's tag, so the game is looked
					// up fresh from the adapter at click time.
					Integer position = (Integer) v.getTag();
					SimpleGame game = mAdapter.getItem(position);
					RefreshCountAsyncTask refreshCountAsyncTask = new RefreshCountAsyncTask(pActivity);
					// Sends a request to the like/count address with the game's sid before the
					// detail screen opens; it does not wait for a reply.
					refreshCountAsyncTask.execute(Config.PROGRAM_LIKE_URL+game.getSid());
                    Bundle bundle = new Bundle();
                    bundle.putString("game_id", String.valueOf(game.getId()));
                    bundle.putString("game_sid", game.getSid());
                    bundle.putString("game_name", game.getName());
                    Intent in = new Intent(getActivity().getApplicationContext(), GameDetailActivity.class);
                    in.putExtras(bundle);
                    // This starts on the host activity, so the result goes
                    // to the activity rather than this fragment.
                    pActivity.startActivityForResult(in, MainActivity.REQUEST_RECOMMEND_GAME);
        }
    };

	private View.OnClickListener onRefreshLoadingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Also used as the click handler of the refresh icon that onPostAction shows after a
			// failed load on an empty list.
			loadInitData();
		}
	};

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_recycler_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mClickRefresh = (ImageView) view.findViewById(R.id.click_refresh);
        // The base class maps the device's current configuration orientation to the
        // LinearLayoutManager orientation.
        int orientation = this.getLayoutManagerOrientation(getResources().getConfiguration().orientation);
        layoutManager = new LinearLayoutManager(pActivity, orientation, false);
        recyclerView.setLayoutManager(layoutManager);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mEmptyView = (TextView) view.findViewById(R.id.empty_txt);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.ab_background));
		mSwipeRefreshLayout.setDistanceToTriggerSync(200);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				   // A swipe runs a full TYPE_PULL_UP reload, which replaces the list instead of
				   // appending to it.
				   loadInitData();
				}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
					 {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
            if (loading) {
            	// Starts loading when the last visible row is within three rows of the end. For
            	// example, 5 visible rows from position 12 out of 20 items gives 17 >= 17, which
            	// triggers.
            	if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount -3 ){
                  loading = false;
                  Utils.printLog(TAG, "pullUpToRefresh!!!!");
                  pullUpToRefresh();
                }
              }
            }
		});
    recyclerView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		return view;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPath = args.getString(ARG_PATH);
            mImportant = args.getBoolean(ARG_IMPORTANT);
            if (mPath == null) {
            	mPath = "";
            }
        }
    }

	private void pullUpToRefresh() {
		if (mAdapter != null && mAdapter.getItemCount() > 0) {
			// The next page starts after the date of the last row shown, which goes into the
			// "newer/date" path segment; with no rows loaded nothing is requested and loading
			// stays false.
			String ymd = mAdapter.getItem(mAdapter.getItemCount() -1).getYmd();
			if ( mImportant ) {
				initDataTask = (GetPullViewRefreshDataTask<SimpleProgram>) new GetPullViewRefreshDataTask<SimpleProgram>(MatchFragment.this, pActivity, TYPE_PULL_DOWN).execute(Config.CATEGORY_URL + mPath + "/action/newer/date/" + ymd + "/important/1");
			} else {
				initDataTask = (GetPullViewRefreshDataTask<SimpleProgram>) new GetPullViewRefreshDataTask<SimpleProgram>(MatchFragment.this, pActivity, TYPE_PULL_DOWN).execute(Config.CATEGORY_URL + mPath + "/action/newer/date/" + ymd);
			}
		}
	}
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Team images use the default team drawable while loading, when the URI is empty and when
        // loading fails, are cached in memory and on disk, and are drawn with a corner radius of
        // 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_team) // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_default_team) // resource or drawable
                .showImageOnFail(R.drawable.ic_default_team) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public List<SimpleProgram> onDataLoaded(String url) {
		ProgramJsonParser programParser = new ProgramJsonParser();
		programParser.parse(url, pActivity.getApplicationContext());
		return programParser.getPrograms();
	}

	@Override
	public void onPostAction(List<SimpleProgram> params, int typePull) {
		// 更新列表展示
		if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
		}
		// A null list stands for a failed load: the error text is set, and the tap-to-refresh icon
		// appears only if there are no rows to fall back on. The empty text's visibility is not
		// changed here, and loading is not reset on this path.
		if (params == null) {
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            mClickRefresh.setVisibility(View.VISIBLE);
        }
        mEmptyView.setText(R.string.zbb_match_error);
		} else {
			if (params.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.INVISIBLE);
				refreshMatchData(params, typePull);
			} else {
			    Utils.printLog(TAG, "params empty");
        // An empty result keeps any rows already shown; the empty message is shown only when the
        // adapter holds nothing.
        if ( mAdapter.getItems().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.zbb_match_empty);
        }
				// After a full reload returns no programs, the list view itself is hidden as well.
				if ( typePull == TYPE_PULL_UP ) {
				    recyclerView.setVisibility(View.GONE);
            if (params.size() == 0) {
              mEmptyView.setVisibility(View.VISIBLE);
            }
				}
			}
      loading = true;
		}
	}

	private void refreshMatchData(List<SimpleProgram> params, int typePull) {
		// 判断下拉还是上拉
		if (typePull == TYPE_PULL_UP ) { // 下拉清空列表，并将列表滚动到最顶部
			mAdapter.clear();
			mHeaderAdapter.clear();
			if (recyclerView != null && recyclerView.getChildCount() > 0) {
				recyclerView.smoothScrollToPosition(0);
			}
    }
		// Programs are flattened into one list of games, and each game is added to both adapters
		// in the same order.
		for (SimpleProgram simpleProgram : params) {
			for (SimpleGame simpleGame : simpleProgram.getGames()) {
				mAdapter.add(simpleGame);
				mHeaderAdapter.add(simpleGame);
			}
		}
		// 刷新订阅状态
		dbHandler.getAllSubScriByGames(mAdapter.getItems());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPreAction(int typePull) {
		// 开启刷新图标
		mSwipeRefreshLayout.setRefreshing(true);
		mClickRefresh.setVisibility(View.GONE);
	}


	@Override
	public void onAlarmSuccess(Integer actionType, Integer pId, Integer matchTime, String sid, final String pName, Boolean result) {
		if (result) {
			// Action type 1 is an unsubscribe and 0 a subscribe. On success the push tag "t_" plus
			// the program id (for example "t_42") is removed or added, and then the local record
			// is updated.
			if ( actionType > 0 ) {
				List<String> tags = new ArrayList<String>();
		    tags.add("t_" + pId);
		    PushManager.delTags(pActivity, tags);
		    notifyDataChanged(pId, "onDelTags");
      } else {
    		List<String> tags = new ArrayList<String>();
    		tags.add("t_" + pId);
    		Utils.printLog(TAG, "setTags >> t_" + pId);
    		PushManager.setTags(pActivity, tags);
    		notifyDataChanged(pId, "onSetTags");
      }
		} else {
			if ( actionType > 0 ) {
				Toast.makeText(pActivity, "取消提醒失败",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(pActivity, "设置提醒失败",
						Toast.LENGTH_SHORT).show();
			}
			// On failure nothing is stored. The rows are rebound from the stored subscription
			// state, so the clicked row is redrawn from that state.
			notifyDataChanged();
		}

	}

	/**
	 * Reloads every game's subscription state from dbHandler before redrawing, so the rows match
	 * the local table.
	 */
	public void notifyDataChanged() {
		Utils.printLog(TAG, "mAdapter.getItems() >> " + mAdapter.getItems().size());
		dbHandler.getAllSubScriByGames(mAdapter.getItems());
		mAdapter.notifyDataSetChanged();
	}

	public void notifyDataChanged(int pId, String action) {
		// A non-positive id or a null action is treated as failure, and only the Toast for the
		// matching action is shown; with a null action no Toast is shown.
		if (pId <= 0 || action == null) {
			if ("onDelTags".equals(action)) {
				Toast.makeText(pActivity, "取消提醒失败",
						Toast.LENGTH_SHORT).show();
			}
			else if ("onSetTags".equals(action)) {
				Toast.makeText(pActivity, "设置提醒失败",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The local subscription row is changed first, then every row's state is reloaded from
			// it and redrawn, so the button reflects the stored value.
			if (action.equals("onDelTags")) {
				dbHandler.deleteSubScInfo(pId);
				dbHandler.getAllSubScriByGames(mAdapter.getItems());
				mAdapter.notifyDataSetChanged();
				Toast.makeText(pActivity, "取消提醒成功",
						Toast.LENGTH_SHORT).show();

			}
			else if (action.equals("onSetTags")) {
				dbHandler.addSubScInfo(pId);
				dbHandler.getAllSubScriByGames(mAdapter.getItems());
				mAdapter.notifyDataSetChanged();
				Toast.makeText(pActivity, "设置提醒成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the adapters and the first load, because refreshMatchData and the alarm
        // callbacks use dbHandler.
        initDbHandler();
        // 初始化列表适配器
        mAdapter = new UnFinishedMatchAdapter(pActivity, onAlarmClickListener, onCardClickListener);
        // The adapter is assigned before loadInitData below, so onPostAction and refreshMatchData,
        // which use mAdapter, have an adapter to update.
        mAdapter.addAll(mGames);
        recyclerView.setAdapter(mAdapter);
        mHeaderAdapter = new MatchHeaderAdapter(mGames);
        stickyHeaderBuilder = new StickyHeadersBuilder()
				.setAdapter(mAdapter)
				.setRecyclerView(recyclerView)
				.setStickyHeadersAdapter(mHeaderAdapter)
				.setOnHeaderClickListener(this);
        // When AndroidUtils.hasJellyBean() returns false, the headers are still drawn but do not
        // stick to the top.
        if( ! AndroidUtils.hasJellyBean()) {
        	stickyHeaderBuilder.setSticky(false);
        }
		top = stickyHeaderBuilder.build();
		recyclerView.addItemDecoration(top);
		mClickRefresh.setOnClickListener(onRefreshLoadingListener);
		loadInitData();
    }

	@Override
	public void loadInitData() {
		// Important-only lists add "/important/1" to the category address; both variants are
		// TYPE_PULL_UP loads that replace the list.
		if ( mImportant ) {
			initDataTask = (GetPullViewRefreshDataTask<SimpleProgram>) new GetPullViewRefreshDataTask<SimpleProgram>(MatchFragment.this, pActivity, TYPE_PULL_UP).execute(Config.CATEGORY_URL + mPath + "/important/1");
		} else {
			initDataTask = (GetPullViewRefreshDataTask<SimpleProgram>) new GetPullViewRefreshDataTask<SimpleProgram>(MatchFragment.this, pActivity, TYPE_PULL_UP).execute(Config.CATEGORY_URL + mPath);
		}
	}

    private void initListAdapter() {

    }

    private String[] getDummyDataSet() {
    		return getResources().getStringArray(R.array.animals);
    }

    @Override
    public int getTitleResourceId() {
        // Returns 0 rather than a string resource id.
        return 0;
    }

	@Override
	public void onHeaderClick(View header, long headerId) {
	}
}
