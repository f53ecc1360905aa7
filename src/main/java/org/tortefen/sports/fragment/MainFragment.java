/*
 * Hosts the main screen's tabbed pager of sport content, whose tabs depend on the chosen sport
 * path. At start it builds tabs from navs cached in the local database for the path, then fetches
 * the nav list for that path in InitNavsAsyncTask. A non-empty result replaces the tabs, is
 * cached, and makes every existing child fragment reload for the path; a null result shows a retry
 * view. The chosen path and label are saved in the default shared preferences and restored at
 * start and on retry. The adapter creates one child fragment per content type on first use and
 * keeps it in a field, so refresh, page selection and search all reach the same instance, and the
 * shared refreshing flag decides whether the menu shows a refresh icon or a progress view.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.tortefen.sports.MainActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.UnitedSearchActivity;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.models.GameNewNav;
import org.tortefen.sports.models.GameSport;
import org.tortefen.sports.models.GameSportCategory;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.SimpleProgram;
import org.tortefen.sports.parser.SportJsonParser;
import org.tortefen.sports.parser.SportNavJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.widgets.BoundViewPager;

/**
 * Serves as its own page-change, swipe-out and query listener. onAttach must run before the other
 * callbacks, because nearly all of them go through pActivity.
 */
public class MainFragment extends SherlockFragment implements BoundViewPager.OnSwipeOutListener,
        ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener {
    protected static final String TAG = "MainFragment";
    /**
     * Maps a tab index to a tab type string. Nav entries from the database or network are matched
     * by their "navType" value against these strings. Index 6 ("webview") is the only type whose
     * tab keeps the name and url from the entry.
     */
    public static final Map<Integer, String> NAV_DESC;
    /**
     * Maps a tab type to the title shown by getPageTitle when a tab has an empty name. The padding
     * spaces are part of the titles.
     */
    public static final Map<String, String> NAV_CH_DESC;
    static {
        Map<Integer, String> navs = new HashMap<Integer, String>();
        navs.put(0, "matches");
        navs.put(1, "videos");
        navs.put(2, "recordings");
        navs.put(3, "photos");
        navs.put(4, "news");
        navs.put(5, "vsmatch");
        navs.put(6, "webview");
        // Both maps are wrapped as unmodifiable, so the shared static tables cannot be changed
        // through these fields.
        NAV_DESC = Collections.unmodifiableMap(navs);
        Map<String, String> navs_ch = new HashMap<String, String>();
        navs_ch.put("matches", " 比赛 ");
        navs_ch.put("videos", "  精选视频   ");
        navs_ch.put("recordings", "  录像集锦   ");
        navs_ch.put("photos", " 图集 ");
        navs_ch.put("news", " 新闻 ");
        navs_ch.put("vsmatch", " 比分 ");
        navs_ch.put("webview", " 加载中 ");
        NAV_CH_DESC = Collections.unmodifiableMap(navs_ch);
    }
    private MainNavMenuAdapter mFPAdapter;
    /**
     * Ordered tab list. Each map holds the keys "type", "name" and "url", and the adapter reads it
     * for the count, the titles and the fragment per position. Code that rebuilds it in
     * InitNavsAsyncTask then calls notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> mNavItems = new ArrayList<HashMap<String, String>>();
    private BoundViewPager mVPager;
    private TabPageIndicator mIndicator;
    private RelativeLayout mProgress;
    private RelativeLayout mFailLoaded;
    private View mLayoutView;
    private LinkedList<SimpleProgram> mProgramList = new LinkedList<SimpleProgram>();
    /**
     * One child fragment per content type. Each stays null until the adapter's getItem first asks
     * for its type, which is why every use checks for null.
     */
    private SportNewsFragment mNewsFragment;
    private SportVideoFragment mVideoFragment;
    private SportPhotoFragment mPhotoFragment;
    private MainContentHotFragment mMatchFragment;
    private RecordingFragment mRecordingFragment;
    private VsMatchFragment mVsMatchFragment;
    /**
     * Task handles are kept so that starting a new request can cancel the one still running.
     */
    private AsyncTask<String, Void, ArrayList<GameSportCategory>> initDataTask;
    private AsyncTask<String, Void, ArrayList<HashMap<String, String>>> initNavsTask;
    @SuppressWarnings("unused")
    private ArrayList<GameSport> sportList = new ArrayList<GameSport>();

    private boolean isSportNavWork = false;
    /**
     * Starts true, so until the first load ends the options menu shows the progress action view
     * instead of the refresh icon.
     */
    private boolean isRefreshing = true;
    /**
     * Set false when a nav task starts and true when certain task results arrive. It is read only
     * through isRefreshingShown.
     */
    private boolean isRefreshingShown = false;

    /**
     * Set in onAttach. Every later callback depends on it being non-null.
     */
    private MainActivity pActivity;
    /**
     * Updated in onPageSelected. showResults runs a search only when this is 1.
     */
    private int currentPage = 0;
    @SuppressWarnings("unused")
    private int mSportPos = 0;
    private Integer itemIdx = 0;
    /* Options menu items */
    private SearchView searchView;
    private MenuItem refreshItem;
    @SuppressWarnings("unused")
    private SearchManager searchManager;

    private View mDrawerContView;
    private GameDbHandler gameDb;
    @SuppressWarnings("unused")
    private ArrayList<Integer> sportIdsList = new ArrayList<Integer>();
    private List<GameNewNav> gameNewNavList = new ArrayList<GameNewNav>();
    @SuppressWarnings("unused")
    private MenuItem gridNavItem;
    private ArrayList<HashMap<String, String>> sportNavsList = new ArrayList<HashMap<String, String>>();
    /**
     * Current sport path, "all" until onDrawerChanged replaces it. onDrawerChanged turns null or
     * "null" into "", and the refresh handler sends "all" in place of "".
     */
    private String sportPath = "all";
    private List<RecommendColumn> mRecommendColumn = new ArrayList<RecommendColumn>();

    public MainFragment() {
        Utils.printLog(TAG, "<<<<<<new>>>>>>>>>>>");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.printLog(TAG, "onDestroy");
    }

    /**
     * Stop async task.
     */
    public void stopAsyncTask() {
        if (initDataTask != null) {
            initDataTask.cancel(true);
        }
        if (initNavsTask != null) {
            initNavsTask.cancel(true);
        }
        if (mMatchFragment != null) {
            mMatchFragment.stopAsyncTask();
        }
        if (mVideoFragment != null) {
            mVideoFragment.stopAsyncTask();
        }
        if (mRecordingFragment != null) {
            mRecordingFragment.stopAsyncTask();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Utils.printLog(TAG, "onAttach");
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        pActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Utils.printLog(TAG, ">>>>>>>>>>currentPage:   " + String.valueOf(currentPage));
        // Rebuilt on every invalidateOptionsMenu. Whether a refresh item appears depends on the
        // type of the pager's current page; with no tabs there is none.
        menu.add("Search").setIcon(R.drawable.ic_search).setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Web pages get no refresh item
        if (mVPager.getCurrentItem() < mNavItems.size()
                && !mNavItems.get(mVPager.getCurrentItem()).get("type").equals("webview")) {
            // The refresh item is added without an id, so onOptionsItemSelected recognises it by
            // comparing its title with the same string resource.
            refreshItem = menu.add(R.string.ic_menu_refresh);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            // showProgressBar, hideProgressBar and showFailLoadedView flip the flag and invalidate
            // the menu, so this method runs again and swaps the icon for the indeterminate
            // progress view or back.
            if (!isRefreshing()) {
                refreshItem.setIcon(R.drawable.ic_menu_refresh);
            } else {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utils.printLog(TAG, "item.getTitle() " + item.getTitle());
        Utils.printLog(TAG, "getResources().getString(R.string.ic_menu_refresh) "
                + getResources().getString(R.string.ic_menu_refresh));
        // home toggles the sliding menu. Refresh and Search have no ids here, so they fall to
        // default and are matched by title.
        switch (item.getItemId()) {
            case android.R.id.home:
                pActivity.toggle();
                break;
            case R.id.action_fb:
                pActivity.startFbActivity();
                break;
            case R.id.action_quit:
                pActivity.finish();
                break;
            default:
                // Finds the child fragment for the current tab's type and reloads it for
                // sportPath. The variant with true is used when the list is still empty, the plain
                // variant when it already has items.
                if (item.getTitle().equals(getResources().getString(R.string.ic_menu_refresh))) {
                    Utils.printLog(TAG, "sportPath " + sportPath);
                    if (mVPager != null) {
                        if (mVPager.getCurrentItem() < mNavItems.size()) {
                            if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("matches")) {// 比赛
                                if (mMatchFragment != null) {
                                    if (!sportPath.equals("")) {
                                        // The match list counts as empty at one item, which agrees
                                        // with onPageSelected's check for 1. For example, a count
                                        // of 1 leads to refreshListViaSport(sportPath, true), and
                                        // a count of 5 leads to refreshListViaSport(sportPath).
                                        if(mMatchFragment.getItemCount()>1){
                                            mMatchFragment.refreshListViaSport(sportPath);
                                        }
                                        else{
                                            mMatchFragment.refreshListViaSport(sportPath, true);
                                        }
                                        // This break leaves the whole switch, not just the if, and
                                        // falls through to the return below.
                                        break;
                                    } else {
                                        // An empty sportPath, which comes from a null or "null"
                                        // path in onDrawerChanged, is sent to the child as "all".
                                        mMatchFragment.refreshListViaSport("all");
                                        break;
                                    }
                                }
                            } else if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("videos")) {// 精选视频
                                if (mVideoFragment != null) {
                                    if (!sportPath.equals("")) {
                                        // Unlike matches, the video list counts as empty only at
                                        // zero items.
                                        if(mVideoFragment.getItemCount()>0){
                                            mVideoFragment.refreshListViaSport(sportPath);
                                        }
                                        else{
                                            mVideoFragment.refreshListViaSport(sportPath,true);
                                        }
                                        
                                        break;
                                    } else {
                                        mVideoFragment.refreshListViaSport("all");
                                        break;
                                    }
                                }

                            } else if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("recordings")) {// 录像集锦
                                if (mRecordingFragment != null) {
                                    if (!sportPath.equals("")) {
                                        if (mRecordingFragment.getItemCount() > 0) {
                                            mRecordingFragment.refreshListViaSport(sportPath);
                                        } else {
                                            mRecordingFragment.refreshListViaSport(sportPath, true);
                                        }
                                        break;
                                    } else {
                                        mRecordingFragment.refreshListViaSport("all");
                                        break;
                                    }
                                }
                            } else if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("photos")) {// 图集
                                if (mPhotoFragment != null) {
                                    if (!sportPath.equals("")) {
                                        if (mPhotoFragment.getItemCount() > 0) {
                                            mPhotoFragment.refreshListViaSport(sportPath);
                                        } else {
                                            mPhotoFragment.refreshListViaSport(sportPath, true);
                                        }
                                        break;
                                    } else {
                                        mPhotoFragment.refreshListViaSport("all");
                                        break;
                                    }
                                }
                            } else if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("news")) {// 新闻
                                if (mNewsFragment != null) {
                                    if (!sportPath.equals("")) {
                                        if(mNewsFragment.getItemCount() > 0) {
                                            mNewsFragment.refreshListViaSport(sportPath);
                                        } else {
                                            mNewsFragment.refreshListViaSport(sportPath, true);
                                        }
                                        
                                        break;
                                    } else {
                                        mNewsFragment.refreshListViaSport("all");
                                        break;
                                    }
                                }
                            } else if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("vsmatch")) {// 比分
                                Utils.printLog(TAG, "<<<refreshListViaSport>>>>mVsMatchFragment");
                                if (mVsMatchFragment != null) {
                                    if (!sportPath.equals("")) {
                                        // The score fragment has only the one-argument refresh, so
                                        // no forced variant is chosen here.
                                        mVsMatchFragment.refreshListViaSport(sportPath);
                                        break;
                                    } else {
                                        mVsMatchFragment.refreshListViaSport("all");
                                        break;
                                    }
                                }
                            } else if (mNavItems.get(mVPager.getCurrentItem()).get("type")
                                    .equals("webview")) {// 加载中
                            }
                        }
                    }
                } else if (item.getTitle().equals("Sports")) {
                    if (isSportNavWork) {
                    }
                } else if (item.getTitle().equals("Search")) {
                    // The result is delivered to the activity, because the
                    // activity starts the search, not this fragment.
                    Intent in = new Intent(pActivity, UnitedSearchActivity.class);
                    // The search screen replaces the inline SearchView flow for this menu item.
                    pActivity.startActivityForResult(in, MainActivity.REQUEST_SEARCH);
                }
        }
        // Every branch returns true, so the framework treats every item as handled here.
        return true;
    }

    private SlidingMenu.OnOpenListener onSlidingMenuOpenListener = new SlidingMenu.OnOpenListener() {

        @Override
        public void onOpen() {
            Utils.printLog(TAG, "onOpen");
            // While the drawer is open, the pager's parents are asked not to intercept its touch
            // events.
            mVPager.requestDisallowInterceptTouchEvent(true);
        }

    };

    private SlidingMenu.OnCloseListener onSlidingMenuCloseListener = new SlidingMenu.OnCloseListener() {

        @Override
        public void onClose() {
            Utils.printLog(TAG, "onOpen");
            // Undoes the open listener, so touch interception returns to normal once the drawer
            // closes.
            mVPager.requestDisallowInterceptTouchEvent(false);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Utils.printLog(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ActionBar abs = pActivity.getSupportActionBar();
        SlidingMenu sm = pActivity.getSlidingMenu();
        abs.setDisplayHomeAsUpEnabled(false);
        abs.setDisplayShowHomeEnabled(false);
        abs.setDisplayShowTitleEnabled(false);
        abs.setDisplayShowCustomEnabled(true);
        abs.setTitle("直播吧");
        // TOUCHMODE_NONE keeps swipes over the content from opening the drawer. It opens through
        // onSwipeOutAtStart or the home item instead.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        sm.setOnOpenListener(onSlidingMenuOpenListener);
        sm.setOnCloseListener(onSlidingMenuCloseListener);

        if (gameDb == null) {
            gameDb = new GameDbHandler(pActivity);
        }
        // These database reads only feed the log lines below; the fields are not read again in
        // this class.
        sportList = gameDb.getAllGameSports();
        Utils.printLog(TAG, ">>>>>sportList len>>" + sportList.size());
        sportIdsList = gameDb.getAllGameSportIds();
        Utils.printLog(TAG, "=======[onActivityCreated]gSportIdsList detail=======" + sportIdsList.size());
        for (Integer sid : sportIdsList) {
            Utils.printLog(TAG, "sid : " + sid);
        }
        Utils.printLog(TAG, "=======[onActivityCreated]gSportIdsList detail=======" + sportIdsList.size());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pActivity);
        String favorSportPath = settings.getString("favor_sport_path", "");
        String favorSportName = settings.getString("favor_sport_name", "");
        Utils.printLog(TAG, "favorSportPath  " + favorSportPath);
        Utils.printLog(TAG, "favorSportName  " + favorSportName);
        // Restores the last chosen sport. A saved path that is empty or the text "null" counts as
        // none, and then the current sportPath ("all" at first) is loaded under the all-sports
        // label.
        if (!(favorSportPath.equals("") || favorSportPath.equals("null"))) {
            // The label is updated only when a name was saved, so an empty name leaves the
            // activity's current filter text as it is.
            if(!favorSportName.equals(""))
                pActivity.onChannelFilterTextChanged(favorSportName);
            onDrawerChanged(favorSportPath, favorSportName);
        } else {
            renderInitDataByPath("全部运动", sportPath, false);
        }
    }

    /**
     * Updates the channel label, switches to the progress view and starts a nav request for path.
     * The nav list read from the database here is stored but not used to rebuild the tabs in this
     * method.
     */
    private void renderInitDataByPath(String name,String path,boolean isClick) {
        pActivity.onChannelFilterTextChanged(name);
        showProgressBar();
        if (gameDb == null) {
            gameDb = new GameDbHandler(pActivity);
        }
        sportNavsList = gameDb.getNavListByPath(path);
        // Cancelling the older task keeps its onPostExecute from running, so its result cannot
        // overwrite tabs built for this path.
        if (initNavsTask != null) {
            initNavsTask.cancel(true);
        }
        // The three params map to the URL, the path and the label in
        // InitNavsAsyncTask.doInBackground.
        initNavsTask = new InitNavsAsyncTask()
                .execute(Config.INIT_NAV_URL + "category/" + path, path, name);
    }
    
    public void onDrawerChanged(String path, String name) {
        // The field changes before the request starts. The nav task's onPostExecute and each later
        // refresh read this field rather than the argument.
        sportPath = path;
        if (sportPath == null || "null".equals(sportPath))
            sportPath = "";
        if (gameDb == null) {
            gameDb = new GameDbHandler(pActivity);
        }
        sportNavsList = gameDb.getNavListByPath(sportPath);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pActivity);
        SharedPreferences.Editor editor = settings.edit();

        Utils.printLog(TAG, "favor_sport_path>>>>>>" + sportPath);
        Utils.printLog(TAG, "favor_sport_name>>>>>>" + name);
        editor.putString("favor_sport_path", sportPath);
        editor.putString("favor_sport_name", name);
        // commit writes synchronously, so the choice is saved before the request starts and is
        // what the retry view and the next start restore.
        editor.commit();
        // The URL is INIT_NAV_URL + "category/" + the normalized path; for example, path "nba"
        // gives INIT_NAV_URL + "category/nba". params[1] carries the path and params[2] the label.
        // A request still running for an earlier choice is cancelled.
        if (initNavsTask != null) {
            initNavsTask.cancel(true);
        }
        initNavsTask = new InitNavsAsyncTask()
                .execute(Config.INIT_NAV_URL + "category/" + sportPath, sportPath, name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Utils.printLog(TAG, "onCreateView");
        // The layout is inflated with no parent, so its root layout params are not taken from the
        // container.
        View view = inflater.inflate(R.layout.content_frame, null);
        mVPager = (BoundViewPager) view.findViewById(R.id.main_pager);
        mIndicator = (TabPageIndicator) view.findViewById(R.id.main_indicator);
        mProgress = (RelativeLayout) view.findViewById(R.id.detail_progress);
        mLayoutView = view.findViewById(R.id.layout_main);
        mFailLoaded = (RelativeLayout) view.findViewById(R.id.fail_loaded);
        // The tabs must be built before the adapter is attached, because the adapter's getCount
        // and getItem read mNavItems directly.
        initNavItems();
        mFPAdapter = new MainNavMenuAdapter(getChildFragmentManager());
        mVPager.setAdapter(mFPAdapter);
        // The indicator reads the pager's adapter when it is bound, so this must follow
        // setAdapter.
        mIndicator.setViewPager(mVPager);
        mVPager.setOnPageChangeListener(this);
        mVPager.setOnSwipeOutListener(this);
        mFailLoaded.setOnClickListener(onFailLoadedClickListener);

        return view;
    }

    /**
     * The retry view repeats the start-up logic: it restores the saved sport path, or loads the
     * current one under the all-sports label.
     */
    private View.OnClickListener onFailLoadedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressBar();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pActivity);
            String favorSportPath = settings.getString("favor_sport_path", "");
            String favorSportName = settings.getString("favor_sport_name", "");
            Utils.printLog(TAG, "favorSportPath  " + favorSportPath);
            Utils.printLog(TAG, "favorSportName  " + favorSportName);
            if (!(favorSportPath.equals("") || favorSportPath.equals("null"))) {
                if(!favorSportName.equals(""))
                    pActivity.onChannelFilterTextChanged(favorSportName);
                onDrawerChanged(favorSportPath, favorSportName);
            } else {
                renderInitDataByPath("全部运动", sportPath, false);
            }
        }
    };
    /**
     * Switches to the progress view. This and the two methods below each make exactly one of
     * content, progress or retry visible, set the refreshing flag to match, and rebuild the menu.
     */
    public void showProgressBar() {
        setRefreshing(true);
        pActivity.invalidateOptionsMenu();
        mLayoutView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mFailLoaded.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        setRefreshing(false);
        pActivity.invalidateOptionsMenu();
        mLayoutView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mFailLoaded.setVisibility(View.GONE);
    }
    
    public void showFailLoadedView() {
        setRefreshing(false);
        pActivity.invalidateOptionsMenu();
        mLayoutView.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mFailLoaded.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the initial tabs from navs cached in the database for the current sportPath. It runs
     * before any network result exists.
     */
    private void initNavItems() {
        Utils.printLog(TAG, "<<<<sportPath>>>>" + sportPath);
        if (gameDb == null) {
            gameDb = new GameDbHandler(pActivity);
        }
        sportNavsList = gameDb.getNavListByPath(sportPath);
        for (HashMap<String, String> hashMap : sportNavsList) {
            Utils.printLog(TAG, "hashMap key <" + hashMap.toString());
        }
        Utils.printLog(TAG, "<<<<sportNavsList size>>>>" + sportNavsList.size());

        // With nothing cached, three default tabs are used: matches, videos and recordings.
        if (sportNavsList.isEmpty()) {
            // No cached navs: fall back to matches, videos and recordings
            pActivity.onChannelFilterTextChanged("全部运动");
            // The defaults are written only when the list has fewer than four tabs. A list of four
            // or more is left unchanged even though the cache is empty.
            if (mNavItems.size() < 4) {
                mNavItems.clear();
                HashMap<String, String> navHashMap = new HashMap<String, String>();
                navHashMap.put("type", NAV_DESC.get(0));
                navHashMap.put("name", "");
                navHashMap.put("url", "");
                // One map is reused for all three defaults, so each add stores a copy; otherwise
                // all three entries would be the same map.
                mNavItems.add(new HashMap<String, String>(navHashMap));

                navHashMap.put("type", NAV_DESC.get(1));
                navHashMap.put("name", "");
                navHashMap.put("url", "");
                mNavItems.add(new HashMap<String, String>(navHashMap));

                navHashMap.put("type", NAV_DESC.get(2));
                navHashMap.put("name", "");
                navHashMap.put("url", "");
                mNavItems.add(new HashMap<String, String>(navHashMap));
            }

        } else {
            pActivity.onChannelFilterTextChanged("全部运动");
            mNavItems.clear();
            // Cached entries whose navType has no index are dropped. The tab order follows the
            // cache order.
            for (HashMap<String, String> hashMap : sportNavsList) {

                String navType = hashMap.get("navType");
                String navName = hashMap.get("navName");
                String navUrl = hashMap.get("navUrl");
                Integer index = Utils.getKeyByValue(NAV_DESC, navType);
                if (index != null) {
                        HashMap<String, String> navHashMap = new HashMap<String, String>();
                        navHashMap.put("type", NAV_DESC.get(index));
                        // Only the webview type keeps its server name and url. For example,
                        // {navType: "webview", navName: "Live", navUrl: u} becomes a tab titled
                        // "Live" that loads u, while {navType: "news"} gets an empty name and the
                        // title " 新闻 ".
                        if(index == 6){
                            navHashMap.put("name", navName);
                            navHashMap.put("url", navUrl);
                        }
                        else{
                            navHashMap.put("name", "");
                            navHashMap.put("url", "");
                        }
                        mNavItems.add(new HashMap<String, String>(navHashMap));
                    
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Loads a tab's content the first time it is shown. Only the branch for the selected type can
     * run, and only when that fragment exists and its list is still empty.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        mIndicator.setCurrentItem(position);
        // Rebuilds the menu, because whether a refresh item appears depends on the type of the new
        // current page.
        pActivity.invalidateOptionsMenu();
        Utils.printLog(TAG, ">>>>>>>>>>>>>[onPageSelected]" + String.valueOf(position));
        Utils.printLog(TAG, ">>>>>>>>>>>>>[mNavItems.get(position)]" + String.valueOf(mNavItems.get(position)));
        Utils.printLog(TAG, "mVideoFragment != null" + (mVideoFragment != null));
        String navKeyword = mNavItems.get(position).get("type");
        if (navKeyword.equals("videos") && mVideoFragment != null && mVideoFragment.getItemCount() == 0) {
            mVideoFragment.refreshListViaSport(sportPath, true);
        } else if (navKeyword.equals("photos") && mPhotoFragment != null && mPhotoFragment.getItemCount() == 0) {
            mPhotoFragment.refreshListViaSport(sportPath, true);
        } else if (navKeyword.equals("news") && mNewsFragment != null && mNewsFragment.getItemCount() == 0) {
            mNewsFragment.refreshListViaSport(sportPath, true);
        } else if (navKeyword.equals("matches") && mMatchFragment != null && mMatchFragment.getItemCount() == 1) {
            mMatchFragment.refreshListViaSport(sportPath, true);
        } else if (navKeyword.equals("recordings") && mRecordingFragment != null
                && mRecordingFragment.getItemCount() == 0) {
            mRecordingFragment.refreshListViaSport(sportPath, true);
        } else if (navKeyword.equals("vsmatch") 
                && mVsMatchFragment != null
                && mVsMatchFragment.getItemCount() == 0) {
            // The score fragment has no forced variant, so the one-argument refresh is used.
            mVsMatchFragment.refreshListViaSport(sportPath);
        }
    }

    private void showResults(String query) {
        // An empty query only shows a toast. A non-empty one goes to the video fragment only when
        // the current page is index 1; otherwise it is ignored.
        if (query.equals("")) {
            Toast.makeText(pActivity, "搜索内容为空", Toast.LENGTH_SHORT).show();
        } else if (currentPage == 1 && mVideoFragment != null) {
            mVideoFragment.search(query);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        showResults(query);
        searchView.clearFocus();
        // Returning false does not consume the submit, so the SearchView still runs its default
        // action after the focus is cleared.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String arg0) {

        return false;
    }

    /**
     * Passes result on as a video search. It does nothing while the video fragment has not been
     * created.
     */
    public void refreshVideoFragmentByPath(String result) {
        if (mVideoFragment != null) {
            mVideoFragment.search(result);
        }
    }
    
    /**
     * Reloads the match list for the current sportPath through its no-refresh variant, and only if
     * that fragment already exists.
     */
    public void refreshMainHotFragment() {
        if (mMatchFragment != null) {
            mMatchFragment.refreshListViaSportNoRefresh(sportPath, true);
        }
    }

    /**
     * Passes result on as a photo search. It does nothing while the photo fragment has not been
     * created.
     */
    public void refreshImageFragmentByPath(String result) {
        if (mPhotoFragment != null) {
            mPhotoFragment.search(result);
        }
    }

    /**
     * State pager adapter over mNavItems. Content fragments are shared per type through
     * MainFragment's fields, while each webview tab gets a fresh fragment.
     */
    class MainNavMenuAdapter extends FragmentStatePagerAdapter {
        /**
         * Position-to-fragment map, filled in instantiateItem and cleared in destroyItem.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public MainNavMenuAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition (Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            // This is needed because a nav result can replace the whole tab list with different
            // types in different places.
            return POSITION_NONE;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Utils.printLog(TAG, "destroyItem");
            Utils.printLog(TAG, "destroyItem position" + String.valueOf(position));

            registeredFragments.remove(position);
            super.destroyItem(container, position, object);

        }
        
        @Override
        public Fragment getItem(int position) {
            Utils.printLog(TAG, "getItem");

            Fragment fmt = null;
            // A fragment gets the path current at its creation. Later path changes reach it
            // through refreshListViaSport, not through this constructor argument.
            String sPath = sportPath;
            
            String navKeyword = mNavItems.get(position).get("type");
            String navKeywordDesc = mNavItems.get(position).get("name");
            String navUrl = mNavItems.get(position).get("url");
            Utils.printLog(TAG, ">>>>>>>>>>"+ navKeyword);
            if(navKeyword.equals("matches"))
            {
                if (mMatchFragment == null) {
                    // Created once and kept in the field, so the same instance is returned if the
                    // pager asks for this type again after rebuilding. The activity's intent
                    // extras are passed on as its arguments.
                    mMatchFragment = new MainContentHotFragment(sPath);
                    mMatchFragment.setArguments(pActivity.getIntent().getExtras());
                }
                fmt = mMatchFragment;
            }
            else if(navKeyword.equals("videos"))
            {
                if (mVideoFragment == null) {
                    mVideoFragment = new SportVideoFragment(sPath);
                    mVideoFragment.setArguments(pActivity.getIntent().getExtras());
                }
                fmt = mVideoFragment;
            }
            else if(navKeyword.equals("recordings"))
            {
                if (mRecordingFragment == null) {
                    mRecordingFragment = new RecordingFragment(sPath);
                    mRecordingFragment.setArguments(pActivity.getIntent().getExtras());
                }
                fmt = mRecordingFragment;
            }
            else if(navKeyword.equals("photos"))
            {
                if (mPhotoFragment == null) {
                    mPhotoFragment = new SportPhotoFragment(sPath);
                    mPhotoFragment.setArguments(pActivity.getIntent().getExtras());
                }
                fmt = mPhotoFragment;
            }
            else if(navKeyword.equals("news"))
            {
                if (mNewsFragment == null) {
                    mNewsFragment = new SportNewsFragment(sPath);
                    mNewsFragment.setArguments(pActivity.getIntent().getExtras());
                }
                fmt = mNewsFragment;
            }
            else if(navKeyword.equals("vsmatch"))
            {
                if (mVsMatchFragment == null) {
                    mVsMatchFragment = new VsMatchFragment(sPath);
                    mVsMatchFragment.setArguments(pActivity.getIntent().getExtras());
                }
                fmt = mVsMatchFragment;
            }
            else if(navKeyword.equals("webview"))
            {
                Utils.printLog(TAG, "navUrl >>" + navUrl);
                // A webview fragment is created on every call. It takes the tab's server-given
                // name and url, so two webview tabs never share an instance.
                fmt = new WebviewFragment(sPath, navKeywordDesc, navUrl);
            }
            return fmt;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Utils.printLog(TAG, "instantiateItem");
            Utils.printLog(TAG, "instantiateItem position" + String.valueOf(position));
            // The superclass may return a restored fragment rather than calling getItem. The map
            // records whichever instance the pager actually shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        /**
         * A tab with an empty name shows the NAV_CH_DESC title for its type; otherwise its own
         * name. For example, a matches tab shows " 比赛 ", and a webview tab named "Live" shows
         * "Live".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Unnamed navs use the built-in title for their type
            return mNavItems.get(position % mNavItems.size()).get("name").equals("") ? NAV_CH_DESC.get(mNavItems.get(position % mNavItems.size()).get("type")) : mNavItems.get(position % mNavItems.size()).get("name");
        }

        @Override
        public int getCount() {
            // The tab count tracks mNavItems directly, so any change to that list must be followed
            // by notifyDataSetChanged.
            return mNavItems.size();
        }

    }

    @Override
    public void onSwipeOutAtStart() {
        Utils.printLog(TAG, "onSwipeOutAtStart");
        // Swiping past the first tab opens the drawer, which is the only swipe route to it since
        // the drawer's own touch mode is off.
        if (!pActivity.getSlidingMenu().isMenuShowing()) {
            pActivity.showMenu();
        }
    }

    @Override
    public void onSwipeOutAtEnd() {
    }

    /**
     * Runs on the worker thread of InitNavsAsyncTask and returns whatever list the parser
     * produced. onPostExecute treats a null list as a failed load.
     */
    private ArrayList<HashMap<String, String>> loadNavJsonFromUrl(String url) {
        SportNavJsonParser sngp = new SportNavJsonParser();
        sngp.parse(url, pActivity.getApplicationContext());
        return sngp.getNavs();
    }

    /**
     * Besides returning the categories, this replaces mProgramList and mRecommendColumn with the
     * parser's lists, and it does so from the worker thread.
     */
    private ArrayList<GameSportCategory> loadJSONFromNetwork(String jsonUrl) {

        SportJsonParser sjp = new SportJsonParser();
        sjp.parse(jsonUrl, pActivity.getApplicationContext());
        mProgramList = sjp.getsProgramList();
        mRecommendColumn = sjp.getRecommendColumns();
        return sjp.getGsc();
    }

    /**
     * Loads sport data from urls[0] in the background. An optional urls[1] is parsed as an int
     * type and throws NumberFormatException if it is not numeric.
     */
    private class InitDataAsyncTask extends AsyncTask<String, Void, ArrayList<GameSportCategory>> {
        int type = 0;

        @Override
        protected ArrayList<GameSportCategory> doInBackground(String... urls) {
            if (urls.length > 1) {
                this.type = Integer.parseInt(urls[1]);

            }
            return loadJSONFromNetwork(urls[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<GameSportCategory> gscList) {
            // Clears the refreshing flag and rebuilds the menu, so the refresh icon returns when
            // the load ends.
            setRefreshing(false);
            setRefreshingShown(true);
            pActivity.invalidateOptionsMenu();
            super.onPostExecute(gscList);
        }
    }

    /**
     * Fetches a nav list and, on the main thread, turns a non-empty result into the pager's tabs.
     * Expects params: URL, path, label and an optional numeric type.
     */
    private class InitNavsAsyncTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        int type = 0;
        String sportName = "全部运动";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the menu is rebuilt before any
            // network work starts.
            setRefreshingShown(false);
            pActivity.invalidateOptionsMenu();

        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {

            // Every call in this class passes three params, so type stays 0 here and the
            // tab-rebuilding branch in onPostExecute is the one that runs.
            if (params.length > 3)
                this.type = Integer.parseInt(params[3]);
            // params[2] is read unconditionally, so fewer than three params would throw
            // ArrayIndexOutOfBoundsException.
            this.sportName = params[2];
            return loadNavJsonFromUrl(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
           
            Utils.printLog(TAG, "result is null >>>" + (result == null));
            // null shows the retry view. An empty list with type 0 (no answer) keeps the current
            // tabs and shows them.
            if (result == null) {
                // A null result leaves the current tabs in place behind the retry view, whose
                // click starts the request again.
                showFailLoadedView();
            } else if (type == 0) {
                if (result.size() > 0) {
                    if (gameDb == null) {
                        gameDb = new GameDbHandler(pActivity);
                    }
                    // The old tabs are cleared first. Entries with an unknown navType are skipped
                    // exactly as in initNavItems, so a result with no known type leaves the pager
                    // with no tabs.
                    mNavItems.clear();
                    
                    for (HashMap<String, String> hashMap : result) {
                        
                        String navType = hashMap.get("navType");
                        String navName = hashMap.get("navName");
                        String navUrl = hashMap.get("navUrl");
                        Utils.printLog(TAG, "navName : " + navType);
                        
                        // Same mapping as initNavItems: index 6 (webview) keeps the server name
                        // and url, and every other type gets empty strings so its title comes from
                        // NAV_CH_DESC.
                        Integer index = Utils.getKeyByValue(NAV_DESC, navType);
                        if (index != null) {
                                HashMap<String, String> navHashMap = new HashMap<String, String>();
                                navHashMap.put("type", NAV_DESC.get(index));
                                if(index == 6){
                                    navHashMap.put("name", navName);
                                    navHashMap.put("url", navUrl);
                                }
                                else{
                                    navHashMap.put("name", "");
                                    navHashMap.put("url", "");
                                }
                                mNavItems.add(new HashMap<String, String>(navHashMap));
                        }
                    }
                    Utils.printLog(TAG, "sportPath :::" + sportPath);
                   
                    // The adapter is notified before the indicator, so the indicator reads the new
                    // count and titles when it rebuilds its tabs.
                    mFPAdapter.notifyDataSetChanged();
                    mVPager.invalidate();
                    mIndicator.notifyDataSetChanged();
                    if (mFPAdapter.getCount() > 0) {
                        // Jumps back to the first tab, because positions from the old list no
                        // longer line up with the new tabs.
                        mVPager.setCurrentItem(0);
                    }
                    hideProgressBar();
                    // Cached under the sportPath field as it is at this moment; a task started for
                    // an earlier path was cancelled when the later one started.
                    gameDb.addSportNavList(result, sportPath);
                    // Each child that already exists reloads for the new path with the forced
                    // variant. Children not created yet get the path from their constructor when
                    // getItem first makes them.
                    if (mMatchFragment != null) {
                        mMatchFragment.refreshListViaSport(sportPath, true);
                    }
                    Utils.printLog(TAG, "mVideoFragment != null" + (mVideoFragment != null));
                    if (mVideoFragment != null) {
                        mVideoFragment.refreshListViaSport(sportPath, true);
                    }
                    if (mRecordingFragment != null) {
                        mRecordingFragment.refreshListViaSport(sportPath, true);
                    }
                    if (mPhotoFragment != null) {
                        mPhotoFragment.refreshListViaSport(sportPath, true);
                    }
                    if (mVsMatchFragment != null) {
                        mVsMatchFragment.refreshListViaSport(sportPath);
                    }
                    if (mNewsFragment != null) {
                        mNewsFragment.refreshListViaSport(sportPath, true);
                    }
                    // Returning here skips the hideProgressBar below, which was already called
                    // above.
                    return;
                }
                // An empty result leaves the current tabs unchanged and cached, and shows them
                // again.
                hideProgressBar();
            } else {
                // Reached only when a fourth param gives a non-zero type. Then the result is only
                // cached under sportPath, and the tabs are left unchanged.
                if (gameDb == null) {
                    gameDb = new GameDbHandler(pActivity);
                }
                gameDb.addSportNavList(result, sportPath);
                setRefreshingShown(true);
                pActivity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Read only through this getter in this class; the task callbacks above set it.
     */
    public boolean isRefreshingShown() {
        return isRefreshingShown;
    }

    public void setRefreshingShown(boolean isRefreshingShown) {
        this.isRefreshingShown = isRefreshingShown;
    }

    /**
     * Read by onCreateOptionsMenu to choose between the refresh icon and the progress view.
     */
    public boolean isRefreshing() {
        return this.isRefreshing;
    }

    public void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }

    /**
     * Callback for changing the channel filter label. Code in this class sends the label to
     * pActivity through a method of this name.
     */
    public interface OnChannelFilterTextChangedListener {
        void onChannelFilterTextChanged(String text);
    }
}
