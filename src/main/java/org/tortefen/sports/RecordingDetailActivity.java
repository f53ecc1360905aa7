/*
 * Shows one game's recordings and highlights as swipeable tabs, filled from a single GET request
 * keyed by the game sid. onCreate reads the intent extras, builds the tab keys from item_type,
 * attaches the pager adapter and tab indicator, starts the request, and may add an ad banner. The
 * inner adapter creates each tab's fragment once and keeps it in an activity field. The response
 * handler reads those same fields to hand each list to its fragment. The tab keys must be filled
 * before the adapter is attached, because getCount and getPageTitle read them.
 */
package org.tortefen.sports;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.tortefen.sports.fragment.MatchVideoFragment;
import org.tortefen.sports.fragment.RecordingDetailFragment;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.models.GameVideoGroup;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbStringRequest;
import org.tortefen.sports.utils.ZbbUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tortefen.sports.R;

/**
 * Also receives the ad layout's callbacks, all of which do nothing here.
 */
public class RecordingDetailActivity extends BaseActivity implements AdsMogoListener {
    private static final String TAG = "RecordingDetailActivity";
    private RelativeLayout mAdContainer;
    private ProgressBar detailProgress;
    private LinearLayout detailLayout;
    private ViewPager mVPager;
    private TabPageIndicator mIndicator;
    private RecordingDetailViewPagerAdapter mFPAdapter;
    /**
     * Maps each tab key used in mNavItems to the title its tab shows; the map cannot be changed
     * after the static block builds it.
     */
    public static final Map<String, String> NAV_CH_DESC;
    private ActionBar actionbar;

    /**
     * Created lazily by the adapter, or replaced by a restored instance in instantiateItem; null
     * until then.
     */
    private RecordingDetailFragment recordingFragment;
    private MatchVideoFragment highlightFragment;

    private String gameSid, gameName;
    /**
     * Only its size is logged when highlights arrive; the fetched highlights go straight to
     * highlightFragment.
     */
    private ArrayList<GameVideo> gameHighlights = new ArrayList<GameVideo>();

    /**
     * Tab keys in display order, each either "recordings" or "highlights"; a key's position is its
     * pager page.
     */
    private List<String> mNavItems = new ArrayList<String>();
    // 1: recordings only, 2: highlights only, otherwise both
    private Integer itemType = 3;

    static {
        Map<String, String> navs_ch = new HashMap<String, String>();
        navs_ch.put("recordings", " 录像 ");
        navs_ch.put("highlights", " 集锦 ");

        NAV_CH_DESC = Collections.unmodifiableMap(navs_ch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.related_video_list);
        mAdContainer = (RelativeLayout) findViewById(R.id.adcontainer);

        Bundle bundle = this.getIntent().getExtras();
        this.gameSid = bundle.getString("game_sid");
        this.gameName = bundle.getString("game_name");
        // A missing item_type defaults to 3, which shows both tabs.
        this.itemType = bundle.getInt("item_type", 3);

        this.actionbar = this.getSupportActionBar();
        this.actionbar.setDisplayShowHomeEnabled(false);
        this.actionbar.setDisplayHomeAsUpEnabled(true);
        this.actionbar.setTitle(gameName);

        // Must come before the adapter is attached, since the pager asks for getCount and titles
        // from mNavItems.
        initNewNavItems();
        mFPAdapter = new RecordingDetailViewPagerAdapter(getSupportFragmentManager());

        mVPager = (ViewPager) findViewById(R.id.pager);
        detailProgress = (ProgressBar) findViewById(R.id.detail_progress);
        detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
        mVPager.setAdapter(mFPAdapter);

        mIndicator = (TabPageIndicator) findViewById(R.id.status_indicator);
        mIndicator.setViewPager(mVPager);

        // With a single tab there is nothing to switch between, so the tab strip is hidden.
        if (this.itemType == 1
                || itemType == 2) {
            mIndicator.setVisibility(View.GONE);
        }
        // Runs after the adapter is set, because the response handler calls mFPAdapter.getItem to
        // make sure both fragments exist.
        this.loadInitData();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enableDuomeng, enableAdChina;
        enableDuomeng = settings.getBoolean("enable_duomeng", true);
        enableAdChina = settings.getBoolean("enable_adchina", true);

        // Both preferences default to true, so the banner area shows unless the user turned both
        // off. Example: duomeng off and adchina on still shows it.
        if (enableDuomeng == true || enableAdChina == true) {
            mAdContainer.setVisibility(View.VISIBLE);
            // On devices where the ZbbUtils device check returns true, the container stays visible
            // but no ad view is added.
            if (ZbbUtils.isLenovoDevice() == false)
                initMogoAdView();
        } else
            mAdContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner, then queues a GET for RECORDING_DETAIL_URL plus gameSid. Both the success
     * and the error listener hide the spinner again.
     */
    private void loadInitData() {
        showProgressView();
        ZbbStringRequest jsonObjReq = new ZbbStringRequest(this, Request.Method.GET,
                Config.RECORDING_DETAIL_URL + gameSid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressView();
                        try {
                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();
                            // The JSON is parsed into one object that holds both the recordings
                            // list and the highlights list.
                            GameVideoGroup.RequestData rData = gson.fromJson(response,
                                    GameVideoGroup.RequestData.class);

                            // Tabs the pager has not created yet are created here, so the data
                            // is not lost. A null field means that list is skipped for this response.
                            for (int i = 0; i < mFPAdapter.getCount(); i++) mFPAdapter.getItem(i);
                            if (recordingFragment != null) {
                                recordingFragment.refreshList(rData.recordings);
                            }

                            // With item_type 1 only the recordings tab exists, so this stays null
                            // and the highlights in the response are ignored.
                            if (highlightFragment != null) {
                                Utils.printLog(TAG, "gameHighlights count >>>"
                                                + gameHighlights.size());
                                highlightFragment.refreshMatchVideoList(rData.highlights);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(RecordingDetailActivity.this, "直播吧小编们正在紧张的调试，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressView();
                Toast.makeText(RecordingDetailActivity.this, "网络貌似不给力哦", Toast.LENGTH_SHORT).show();
            }
        });

        Application.getLastInstance().addToRequestQueue(jsonObjReq);
    }

    private void showProgressView() {
        detailProgress.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.INVISIBLE);
    }

    private void hideProgressView() {
        detailProgress.setVisibility(View.INVISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key; the item still goes on to the superclass
                // afterwards.
                super.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initMogoAdView() {
        // The ad view fills the container's width and wraps its height.
        AdsMogoLayout adsMogoView = new AdsMogoLayout(this, "YOUR_ADSMOGO_APP_KEY");
        adsMogoView.setAdsMogoListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mAdContainer.addView(adsMogoView, layoutParams);
    }

    private void initNewNavItems() {
        // The guard keeps the keys from doubling if this were called again.
        if (this.mNavItems.isEmpty()) {
            if (this.itemType == 1) {
                this.mNavItems.add("recordings");
            } else if (this.itemType == 2) {
                this.mNavItems.add("highlights");
            } else {
                this.mNavItems.add("recordings");
                this.mNavItems.add("highlights");
            }
        }
    }

    @Override
    public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum arg0) {
        return null;
    }

    @Override
    public void onClickAd(String arg0) {

    }

    @Override
    public boolean onCloseAd() {
        // Returns false for every close request.
        return false;
    }

    @Override
    public void onCloseMogoDialog() {

    }

    @Override
    public void onFailedReceiveAd() {

    }

    @Override
    public void onRealClickAd() {

    }

    @Override
    public void onReceiveAd(ViewGroup arg0, String arg1) {

    }

    @Override
    public void onRequestAd(String arg0) {

    }

    @Override
    public int getTitleResourceId() {
        return 0;
    }

    @Override
    public void onInitFinish() {

    }

    class RecordingDetailViewPagerAdapter extends FragmentPagerAdapter {
        public RecordingDetailViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String navKeyword = mNavItems.get(position);
            Utils.printLog(TAG, ">>>>>>>>>>>getItem.GameDetailViewPagerAdapter: " + navKeyword);

            ListFragment fragment;

            if (navKeyword.equals("recordings")) {
                if (recordingFragment == null) {
                    recordingFragment = new RecordingDetailFragment();
                    // Each tab gets the activity's own extras, including game_sid and item_type.
                    recordingFragment.setArguments(getIntent().getExtras());
                }

                fragment = recordingFragment;
            } else {
                if (highlightFragment == null) {
                    // 1:集锦
                    highlightFragment = MatchVideoFragment
                            .newInstance(1);
                    highlightFragment.setArguments(getIntent().getExtras());
                }
                fragment = highlightFragment;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a re-creation the pager hands back the restored fragments without calling
            // getItem, so the fields are taken from what it returns.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof RecordingDetailFragment) {
                recordingFragment = (RecordingDetailFragment) fragment;
            } else {
                highlightFragment = (MatchVideoFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range. Example: with two keys, position 3 gives index
            // 1, "highlights". initNewNavItems always adds at least one key, so the size is never
            // zero.
            return NAV_CH_DESC.get(mNavItems.get(position % mNavItems.size()));
        }

        @Override
        public int getCount() {
            // One page per tab key: one page for item_type 1 or 2, two pages otherwise.
            return mNavItems.size();
        }
    }
}
