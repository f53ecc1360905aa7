/*
 * Settings screen shown inside the sliding-menu main activity. onCreateView inflates the layout
 * and keeps its text views, and onActivityCreated then sets up the action bar and sliding menu and
 * attaches the click handlers for the update check, feedback, nickname setup and clearing
 * downloads. The host activity saved in onAttach is cast to MainActivity in several places, so the
 * fragment only works when hosted by that activity. The nickname is read from the default shared
 * preferences under "nickname_setting" on creation and again on every resume.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.NicknameSetupActivity;
import org.tortefen.sports.R;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.utils.Utils;

public class SetupFragment extends SherlockFragment {

    private static final String LOG_TAG = SetupFragment.class.getName();
    protected static final String TAG = "SetupFragment";

    private TextView mCheckout;
    private TextView mClearDl;
    private TextView mFeedback;
    private TextView mNickname; // 昵称
    private TextView mNameSetup; // 设置昵称
    private FeedbackAgent mAgent;
    private Context mContext;


    /**
     * Receives the result of the update check started from the check-version row. Because
     * automatic popups are turned off there, the update dialog is shown here only for a Yes
     * status, the other known statuses show a toast, and any other status is ignored.
     */
    UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus,
                UpdateResponse updateInfo) {
            switch (updateStatus) {
            case UpdateStatus.Yes: // has update
                UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                break;
            case UpdateStatus.No: // has no update
                Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
                        .show();
                break;
            case UpdateStatus.NoneWifi: // none wifi
                Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
                        Toast.LENGTH_SHORT).show();
                break;
            case UpdateStatus.Timeout: // time out
                Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 删除下载的视频,  以及该记录
     */
    private OnClickListener onClearDownloadDataListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Appended to the external storage root, giving <root>/tortefen/video/.
            String filePath = "/tortefen/video/";
            File dir = new File(Environment.getExternalStorageDirectory() + filePath);
            // When the folder is missing, deletion is skipped, but the table is still cleared and
            // success is reported.
            if (dir.exists()) {
                Utils.printLog(TAG, "exist!!!");
                try {
                    // Empties the folder but keeps the folder itself. On a failure the table keeps
                    // its records and a failure toast is shown.
                    FileUtils.cleanDirectory(dir);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据清除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The records are cleared only after the files are gone or when no folder existed, so
            // a record never outlives a failed delete.
            GameDbHandler dbHandler = new GameDbHandler(mContext);
            dbHandler.clearDownloadInfoTable();
            Toast.makeText(mContext, "数据清除成功", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later methods cast this to MainActivity or SlidingFragmentActivity, so hosting the
        // fragment in another activity makes those casts throw.
        mContext = activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            ((SlidingFragmentActivity) mContext).toggle();
            break;
        case R.id.action_fb:
            ((MainActivity) mContext).startFbActivity();
            break;
        default:
            break;
        }
        // True is returned for every item, including unmatched ones, so the fragment consumes each
        // menu event that reaches it.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the action bar items never reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        ActionBar abs = ((MainActivity) mContext).getSupportActionBar();
        SlidingMenu sm = ((MainActivity) mContext).getSlidingMenu();
        abs.setDisplayHomeAsUpEnabled(false);
        abs.setDisplayShowHomeEnabled(true);
        abs.setDisplayShowTitleEnabled(true);
        abs.setDisplayShowCustomEnabled(false);
        abs.setTitle("设置");

        // Lets the sliding menu be opened by a swipe anywhere on the screen.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // 显示昵称
        String nickname = PreferenceManager.getDefaultSharedPreferences(mContext)
                				.getString("nickname_setting", "");
        // mNickname was looked up in onCreateView, which runs first; with no saved nickname the
        // empty default leaves the view blank.
        mNickname.setText(nickname);
        // 检查更新
        if (mCheckout != null) {
            mCheckout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turns on logging in the Umeng library for this check.
                    com.umeng.common.Log.LOG = true;
                    // 不限于wifi下更新
                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    // With the popup off, the library does not show its own dialog, so
                    // updateListener decides what the user sees.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.setUpdateListener(updateListener);
                    // 下载回调
                    UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
                        @Override
                        public void OnDownloadEnd(int result) {
                            Toast.makeText(mContext,
                                    "download result : " + result,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Starts the check; the outcome arrives later in
                    // updateListener.onUpdateReturned.
                    UmengUpdateAgent.update(mContext);
                }
            });
        }

        // 问题反馈
        if (mFeedback != null) {
            mAgent = new FeedbackAgent(mContext);
            // The agent is kept in a field because the feedback click handler below reuses it.
            mAgent.sync();

            mFeedback.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAgent.startFeedbackActivity();
                }
            });
            
            // 设置昵称
            mNameSetup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The bundle is empty, so the intent carries no extras to the nickname screen.
					Bundle bundle = new Bundle();
					 Intent in = new Intent(getActivity().
							 				getApplicationContext(), 
							 				NicknameSetupActivity.class);
					 in.putExtras(bundle);
					 startActivity(in);
				}
			});
        }

        // 清除下载数据
        mClearDl.setOnClickListener(onClearDownloadDataListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nickname saved on the nickname screen shows on return.
        mNickname.setText(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("nickname_setting", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A null root means the XML root's layout params are not applied to any parent; the
        // fragment system attaches the returned view itself.
        View v = inflater.inflate(R.layout.layout_setup, null);
        // These references are used in onActivityCreated and onResume, which both run after this
        // method.
        mCheckout = (TextView) v.findViewById(R.id.layout_check_version);
        mClearDl = (TextView) v.findViewById(R.id.layout_clear_download);
        mFeedback = (TextView)v.findViewById(R.id.layout_feedback);
        mNameSetup = (TextView)v.findViewById(R.id.layout_set_nname);
        mNickname = (TextView)v.findViewById(R.id.txt_nick_name);
        return v;
    }
}
