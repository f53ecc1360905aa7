/*
 * Plays one video or live stream in a BVideoView and lays overlay controls over it: a seek bar,
 * volume and brightness bars, a resolution list, and side panels for alternative sources, channels
 * or recommended videos. Start requests go as EVENT_PLAY messages to EventHandler on a background
 * HandlerThread. It waits on SYNC_Playing until mPlayerStatus is idle again, then sets the path,
 * seeks to any saved position and starts. The player callbacks move mPlayerStatus between idle,
 * preparing and prepared, and onCompletion restarts playback when a resolution or source switch
 * stopped the previous stream (flags isResolChanged and isSourcePlayer). While a stream plays,
 * mUIHandler polls the position every 200 ms, and hideTask hides one overlay layer per run after a
 * delay that touches and list clicks restart.
 */
package org.tortefen.sports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tortefen.providers.DownloadManager;
import org.tortefen.sports.adapters.PlayerChannelTvGroupAdapter;
import org.tortefen.sports.adapters.PlayerSourceAdapter;
import org.tortefen.sports.adapters.ResolListAdapter;
import org.tortefen.sports.asyntask.LoadChannelAsyncTask;
import org.tortefen.sports.dbHandler.GameDbHandler;
import org.tortefen.sports.fragment.CommentReplyFragment;
import org.tortefen.sports.fragment.TestFragment;
import org.tortefen.sports.listener.OnSwipeTouchListener;
import org.tortefen.sports.models.ChannelTvGroup;
import org.tortefen.sports.models.GameChannel;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.models.GameVideo;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

/**
 * The activity implements the player callbacks and the bar animation listener itself; initUI
 * registers it for the prepared, completion, error and info events, and it receives channel groups
 * from LoadChannelAsyncTask.
 */
public class VideoViewPlayingActivity extends FragmentActivity implements
		BVideoView.OnPreparedListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
		BVideoView.OnInfoListener, 
		BVideoView.OnPlayingBufferCacheListener, Animation.AnimationListener,
		LoadChannelAsyncTask.OnChannelLoadedListener{
	private final String TAG = "VideoViewPlayingActivity";
	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	/**
	 * Passed to BVideoView.setAKSK in initUI before the video view is looked up.
	 */
	private String AK = "YOUR_ACCESS_KEY";
	private String SK = "YOUR_SECRET_KEY";

	/**
	 * The URL or path taken from the launching intent's data in onCreate; it is the default play
	 * URL and the source stored in watch history.
	 */
	private String mVideoSource = null;

	private ImageButton mPlaybtn = null;
	private LinearLayout mController = null;
	private SeekBar mProgress = null;
	private TextView mCurrPostion = null;
	/**
	 * True until the brightness bar's first positive progress change, which only re-applies the
	 * saved brightness instead of storing a new one.
	 */
	private boolean isInitBri = true;

	/**
	 * Playback position in seconds, loaded from history by EventHandler or saved before a
	 * resolution switch; it is used for the next seek and reset to 0 once applied.
	 */
	private int mLastPos = 0;

	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	/**
	 * Written from the UI thread, the player callbacks and EventHandler; EventHandler treats any
	 * status other than idle as a stream still in use and waits.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

	private BVideoView mVV = null;

	private ImageButton mLastbtn;
	private ImageButton mNextbtn;
	private FrameLayout mRootview;
	private LinearLayout mSurfaceview;
	private RelativeLayout videoAreaView;

	private EventHandler mEventHandler;
	private HandlerThread mHandlerThread;
	/**
	 * Monitor for status changes: onError and onCompletion notify it after setting idle, so a
	 * waiting EVENT_PLAY can go on.
	 */
	private final Object SYNC_Playing = new Object();
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Read from the "isHW" intent extra; it selects the decode mode set at the end of initUI.
	 */
	private boolean mIsHwDecode = false;
	private final int EVENT_PLAY = 0;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private RelativeLayout mGestController;
	private ImageView mForwardbtn;
	private TextView mForwardText;
	private SeekBar mVolumeBar;
	private ImageView mVolumeIc;
	private LinearLayout mBrightBtn;
	private SeekBar mBrightControl;
	private RelativeLayout mBrightLayout;
	private LinearLayout mResolListLayout;
	private ImageButton mResolCloseBtn;

	private TextView videoTitle;
	private RelativeLayout mTop;
	/**
	 * Cleared in onPause and onStop when playback is paused, set again in onStart and onResume;
	 * while it is false the play button does nothing in idle state, and onCompletion neither
	 * finishes the activity nor records completion.
	 */
	private boolean isComplete = true;
	/**
	 * Empty means no URL chosen yet, and EventHandler then derives it from mVideoSource;
	 * resolution and source clicks overwrite it.
	 */
	private String mPlayUrl = "";
	/**
	 * From the "is_live" extra; live mode hides the seek buttons and time bar, disables swipe
	 * seeking, shows the left bar and skips history saving.
	 */
	private boolean isLive = false;
	private AudioManager audioManager;
	protected ProgressDialog loadingDialog;

	private LinearLayout mPlayerSource;

	private FrameLayout mPlayerChannel;
	private LinearLayout mTimeProgressView;
	private LinearLayout mBtnEpisodeLayout;
	/**
	 * Serves both live channels (GameChannel) and recommended videos (GameVideo); the click
	 * listener checks which type each item is.
	 */
	private PlayerChannelTvGroupAdapter mChannelAdapter;

	private LinearLayout mLeftBar;
	private LinearLayout mRightBar;
	private ListView mResolListView;
	/**
	 * Parallel to mResolNames: entry i is the URL for resolution name i.
	 */
	private ArrayList<String> mResolUrls;
	private ImageView playBattery;
	private TextView playCurTime;
	private View mRightSeperator;
	/**
	 * Set by the first back press and cleared 2 s later, so only a second press within that window
	 * finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	/**
	 * Runs on the main thread; onPrepared and the seek bar release start it, and onError,
	 * onCompletion and the start of a seek drag remove its message.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:
				int currPosition = mVV.getCurrentPosition();
				int duration = mVV.getDuration();

				if (!isLive) {

					updateTextViewWithTimeFormat(mCurrPostion, currPosition);
				}

				// The bar's range follows the player's duration on every tick, so its progress and
				// the time label use the same seconds.
				mProgress.setMax(duration);
				mProgress.setProgress(currPosition);
				// Reposts itself every 200 ms, so one send keeps the loop going until the message
				// is removed.
				mUIHandler
						.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION,
								200);
				break;
			default:
				break;
			}
		}
	};
	private Button mResolutionSelectBtn;
	private String postItemId;
	private CommentReplyFragment crFragment;
	private View.OnClickListener commBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent in = new Intent(VideoViewPlayingActivity.this,
					CommentReplyActivity.class);
			startActivity(in);

		}
	};
	private ImageButton expandControl;
	private TestFragment mMatchFragment;
	private ImageButton mBackBtn;
	private String videoSid;
	/**
	 * From the "screen_mode" extra, 0 when absent; the value 1 selects the branch in onError and
	 * onCompletion that returns to portrait instead of switching sources or finishing.
	 */
	private int screenMode = 0;
	private String videoName;
	private boolean isCntv = false;
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	private DownloadManager mDownloadManager;
	private LinearLayout mSourceMenu;
	private ListView mChannelList;
	private ListView mSourceList;
	private long mTouchTime;
	/**
	 * Seconds added for each full SWIPE_THRESHOLD of horizontal swipe distance; see
	 * onSwipeHorizontal.
	 */
	protected static final int SWIPE_SEEK_UNIT = 5;
	private String thumbUrl = "";
	private int downloadMode = 0;
	private GameDbHandler dbHandler;
	private float mStartDragX = 0.0f;
	private float mStartDragY = 0.0f;
	protected static final int SWIPE_THRESHOLD = 100;
	protected static final String CNTV_DOMAIN = "cntv_domain";
	/**
	 * Holds the current scaling choice so the expand button switches to the other mode on each
	 * press.
	 */
	private boolean videoScaleExpand = false;
	protected static final int SWIPE_VERTICAL_SEEK_UNIT = 1;
	private int mResolSpinnercurItemPosition = 0;
	/**
	 * Set when a resolution click stops playback; onCompletion then restarts at mPlayUrl from
	 * mLastPos and clears it.
	 */
	private boolean isResolChanged = false;
	private ArrayList<String> mResolNames = new ArrayList<String>();
	/**
	 * Index into mResolNames of the resolution now playing, from the "resolution_idx" extra.
	 */
	private Integer mResolIdx = 0;
	private ResolListAdapter resolListAdapter;
	private RelativeLayout beforeChannelView;
	private RelativeLayout nextChannelView;
	private TextView channelCategoryView;
	private ProgressBar channelEmptyView;
	private PlayerSourceAdapter playerSourceAdapter;
	private Button originUrl;
	private String mOriginUrl = "";
	private TextView btnEpisodeTxt;
	/**
	 * Makes the channel panel invisible as soon as its exit animation starts, so
	 * isSideChannelShown reports it hidden from that moment.
	 */
	private Animation.AnimationListener channelExitAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mPlayerChannel.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};
	/**
	 * Same handling as channelExitAnimListener, for the source panel.
	 */
	private Animation.AnimationListener sourceExitAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mPlayerSource.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};
	/**
	 * Playable entries from the intent's "source_list" (types "video" and "match") or, after a
	 * channel click, that channel's "video" entries; positions here match the source list adapter.
	 */
	private List<GameTv> mTvSourceList = new ArrayList<GameTv>();
	/**
	 * Set when a new URL is stored while a stream is playing; onCompletion then starts mPlayUrl
	 * from the start and clears the flag.
	 */
	protected boolean isSourcePlayer = false;
	/**
	 * Dispatch by entry type: "link" only updates title and selection and stops current playback,
	 * "market" does nothing, "match" extracts the stream URL from a web page off the main thread,
	 * and any other type plays directly. A position beyond the list is ignored, but the hide timer
	 * is still reset.
	 */
	private AdapterView.OnItemClickListener onSourceListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			Utils.printLog(TAG, "mVV.isPlaying "
					+ mVV.isPlaying());
			if (mTvSourceList.size() > pos) {
				GameTv mTv = mTvSourceList.get(pos);
				Utils.printLog(TAG, "mTv.getUrl() " + mTv.getUrl());

				if (mTv.getType().equals("link")) {
					videoTitle.setText(mTv.getName());
					playerSourceAdapter.setSelectPos(pos);
					playerSourceAdapter.notifyDataSetChanged();
					if (mVV.isPlaying()) {
						mVV.stopPlayback();
					}

				} else if (mTv.getType().equals("market")) {

				} else if (mTv.getType().equals("match")) {
					// The dialog stays up until ParsingWebVideoUrlAsyncTask.onPostExecute
					// dismisses it.
					loadingDialog = ProgressDialog.show(
							VideoViewPlayingActivity.this, "", "正在加载...", true);
					loadingDialog.show();
					new ParsingWebVideoUrlAsyncTask(pos, mTv.getName(), mTv
							.getPattern(), mTv.getBackup().getType(), mTv
							.getBackup().getLink(), mTv.getUa()).execute(mTv
							.getUrl());
				} else {

					sourceListPlayVideo(mTv.getUrl(), mTv.getName(), pos);

				}

			}
			// Each click restarts the 5 s auto-hide countdown.
			handler.removeCallbacks(hideTask);
			handler.postDelayed(hideTask, 5000);

		}
	};
	/**
	 * Initial selected position handed to the source adapter; taken from "source_list_init_pos"
	 * and reset to 0 when a channel is chosen.
	 */
	private int sourceListInitPos = 0;
	/**
	 * Hides at most one layer per run, in this order of priority: the control bars, then the
	 * channel panel, then the source panel.
	 */
	protected Runnable hideTask = new Runnable() {

		@Override
		public void run() {
			if (barShow) {
				updateControlBar(false);
			} else if (isSideChannelShown()) {
				hideSideChannelMenu();
			} else if (isSideSourceShown()) {
				hideSideSourceMenu();
			}

		}
	};
	/**
	 * Picks a resolution. For a source matching isCntvVideoUrlMatch the play URL is left as it is;
	 * otherwise it becomes the chosen resolution's URL. Playback stops only for a different index
	 * with a non-empty URL, after position and duration are saved to history, and onCompletion's
	 * isResolChanged branch restarts it.
	 */
	private AdapterView.OnItemClickListener onResolListItemClickListener =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			if (mResolUrls.size() > pos) {
				String resolUrl = mResolUrls.get(pos);
				if (!isCntvVideoUrlMatch(mVideoSource)) {
					mPlayUrl = resolUrl;
				}
				if (!mPlayUrl.equals("")
						&& resolListAdapter.getmResolIdx() != pos) {
					Utils.printLog(TAG, "stopPlayback");
					// mLastPos is kept for onCompletion, which seeks there after setting the new
					// path.
					mLastPos = mVV.getCurrentPosition();
					int duration = mVV.getDuration();
					Utils.printLog(TAG, "addAndUpdateHistoryInfo");
					dbHandler.addAndUpdateHistoryInfo(videoSid, mLastPos,
							duration, videoName, thumbUrl, mVideoSource);
					isResolChanged = true;
					mVV.stopPlayback();

				}
				// Selection, button label and the hidden list are updated even when the same index
				// is picked again.
				resolListAdapter.setmResolIdx(pos);
				resolListAdapter.notifyDataSetChanged();
				mResolListLayout.setVisibility(View.INVISIBLE);
				mResolutionSelectBtn.setText(resolListAdapter.getItem(pos));
			}
		
		}
	};
	/**
	 * Channel path from the "cur_tv_path" extra, used to mark the current channel in the channel
	 * adapter.
	 */
	private String curTvPath = "";
	private List<GameVideo> mRecommendVideos =new ArrayList<GameVideo>();
	/**
	 * A GameVideo plays at once if nothing is playing; otherwise playback is stopped and
	 * onCompletion's isSourcePlayer branch starts it. A GameChannel with at least one stream
	 * replaces the source list with its "video" entries and plays the adapter's selected entry
	 * through a simulated click.
	 */
	private AdapterView.OnItemClickListener onChannelListItemClickListenner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			if (mChannelAdapter.getItem(pos) instanceof GameVideo) {
				GameVideo gv = (GameVideo) mChannelAdapter.getItem(pos);
				isSourcePlayer = true;
				mPlayUrl = gv.getMobileUrl();
				videoTitle.setText(gv.getName());
				mChannelAdapter.setSelectPos(pos);
				mChannelAdapter.notifyDataSetChanged();
				if (mVV.isPlaying()) {
					mVV.stopPlayback();
				} else {
					if (mEventHandler.hasMessages(EVENT_PLAY)) {
						mEventHandler.removeMessages(EVENT_PLAY);
					}
					mUIHandler.sendEmptyMessage(EVENT_PLAY);
                    Utils.printLog(TAG, "mVV.isPlaying() >>> " +  mVV.isPlaying());
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					mVV.setVideoPath(mPlayUrl);
					mVV.seekTo(0);
					mVV.start();
					mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
					isSourcePlayer = false;
				}
				
			} else if (mChannelAdapter.getItem(pos) instanceof GameChannel) {
				GameChannel gc  = (GameChannel) mChannelAdapter.getItem(pos);
				if (gc.getTvList().size() > 0) {
					mChannelAdapter.setCurTvPath(gc.getPath());
                    mChannelAdapter.notifyDataSetChanged();
                    // Resetting to 0 hands each newly chosen channel to setTvList with initial
                    // position 0.
                    sourceListInitPos = 0;
					mTvSourceList.clear();
					List<GameTv> tvTmpList = gc.getTvList();
					for (GameTv gameTv : tvTmpList) {
						if (gameTv.getType().equals("video")) {
							mTvSourceList.add(gameTv);
						}
					}	
					
					playerSourceAdapter.setTvList(mTvSourceList,sourceListInitPos);
					playerSourceAdapter.notifyDataSetChanged();
					// performItemClick runs onSourceListItemClickListener, so the selected entry
					// plays just as if it had been tapped.
					mSourceList.performItemClick(playerSourceAdapter.getView(playerSourceAdapter.getSelectPos(), null,null),playerSourceAdapter.getSelectPos(), mSourceList.getItemIdAtPosition(playerSourceAdapter.getSelectPos()));
				}
				
			}
			
		
		}
	};
	/**
	 * Whether the top, bottom and side bars count as shown; updateControlBar sets it at once,
	 * although hiding completes only when the exit animation ends.
	 */
	private boolean barShow = true;
	private Integer fileIdx = 1;
	private Handler handler = new Handler();
	/**
	 * Channel groups delivered by onChannelLoaded; an empty list makes the previous and next
	 * buttons do nothing.
	 */
	private List<ChannelTvGroup> mChannelTvGroups = new ArrayList<ChannelTvGroup>();
	/**
	 * Index of the group shown in the channel panel; the previous and next buttons wrap it around
	 * mChannelTvGroups.
	 */
	private int mChannelTvGroupIndex = 0;

	/**
	 * The whole URL must match one fixed HLS address pattern whose variable part is a segment of
	 * lowercase letters and digits followed by main.m3u8.
	 */
	private boolean isCntvVideoUrlMatch(String url) {
		Pattern pattern = Pattern
				.compile("^http://asp.cntv.lxdns.com/asp/hls/main/0303000a/3/default/[0-9a-z]+/main.m3u8");
		Matcher matcher = pattern.matcher(url);

		return matcher.matches();
	}

	/**
	 * Queues the thumbnail as "/thumb.jpg" under filePath, with "thumbFile" as title and an empty
	 * sid.
	 */
	protected void downloadThumbImg(String thumb, String filePath) {

		Utils.printLog(TAG, "thumb>>>>>" + thumb);

		startDownload(thumb, "thumbFile", filePath, "/thumb.jpg", "");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.controllerplaying);

		// Only created here; onResume acquires it and onPause releases it, and ON_AFTER_RELEASE
		// keeps the screen lit briefly after release.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);

		mIsHwDecode = getIntent().getBooleanExtra("isHW", false);
		Uri uriPath = getIntent().getData();

		// A URI with a scheme is kept whole; one without a scheme is reduced to its path.
		if (uriPath != null) {
			String scheme = uriPath.getScheme();
			if (scheme != null) {
				mVideoSource = uriPath.toString();
			} else {
				mVideoSource = uriPath.getPath();
			}
		}

		// initUI looks up the volume and brightness bars, so it has to run before they are set up
		// below.
		initUI();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeBar.setMax(maxVolume);
		Utils.printLog("getStreamMaxVolume", "[getStreamVolume]"
				+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		mVolumeBar.setProgress(curVolume);
		// With a maximum of 90 the brightness listener maps progress 0..90 to window brightness
		// 0.10..1.00.
		mBrightControl.setMax(90);

		float appBri = PreferenceManager
				.getDefaultSharedPreferences(VideoViewPlayingActivity.this)
				.getFloat("app_bri", 0);
		// A saved brightness b between 0 and 1 is shown as progress b*100, e.g. 0.6 gives 60;
		// SeekBar clamps anything above 90.
		if (appBri > 0) {
			mBrightControl.setProgress((int) (appBri * 100));
		} else {
			// Otherwise the system brightness 0..255 is scaled to 0..100, with 26 when the setting
			// is missing, which gives 26*100/255 = 10.
			int screenBri = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 26) * 100 / 255;
			Utils.printLog(TAG, "scrennBri : " + screenBri);

			Utils.printLog(TAG, "setProgress scrennBri : " + screenBri);
			mBrightControl.setProgress(screenBri);
		}

		// The thread and mEventHandler are created last, yet before onResume, the first lifecycle
		// step that posts EVENT_PLAY.
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());

	}

	/**
	 * Builds a download request with title, sid, a destination in external public storage and no
	 * running notification, and returns what mDownloadManager.enqueue returns.
	 */
	private long startDownload(String url, String title, String destDir,
			String filename, String sid) {
		Uri srcUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setTitle(title);
		request.setSid(sid);
		request.setDestinationInExternalPublicDir(destDir, filename);
		request.setDescription("开始下载");
		request.setShowRunningNotification(false);

		return mDownloadManager.enqueue(request);
	}

	/**
	 * Looks up the views, copies intent extras into fields, sets up adapters and listeners, then
	 * binds mVV and its touch handling. The intent must carry extras, since getExtras() is used
	 * without a null check. Several fields are only filled while still null or empty.
	 */
	private void initUI() {

		mPlaybtn = (ImageButton) this.findViewById(R.id.play_btn);
		mLastbtn = (ImageButton) this.findViewById(R.id.btn_last);
		mNextbtn = (ImageButton) this.findViewById(R.id.btn_next);

		// 用来模拟手势界面
		mForwardbtn = (ImageView) this.findViewById(R.id.gesture_forward);
		mForwardText = (TextView) this.findViewById(R.id.forward_time);

		mVolumeBar = (SeekBar) this.findViewById(R.id.full_sound_seekbar);
		mVolumeIc = (ImageView) this.findViewById(R.id.btn_voice);
		mBrightLayout = (RelativeLayout) this
				.findViewById(R.id.player_bright_layout);
		mBrightControl = (SeekBar) this.findViewById(R.id.seekbar_bright);

		mLeftBar = (LinearLayout) this.findViewById(R.id.left_bar);
		mRightBar = (LinearLayout) this.findViewById(R.id.right_bar);
		mController = (LinearLayout) this.findViewById(R.id.player_bottom_bar);
		expandControl = (ImageButton) this.findViewById(R.id.expand_control);
		mTop = (RelativeLayout) this.findViewById(R.id.top_bar);

		mRootview = (FrameLayout) this.findViewById(R.id.root1);
		mSurfaceview = (LinearLayout) this.findViewById(R.id.surface_view);
		videoAreaView = (RelativeLayout) this.findViewById(R.id.videoviewholder);
		mGestController = (RelativeLayout) this
				.findViewById(R.id.gest_controlbar);
		mResolListLayout = (LinearLayout) this
				.findViewById(R.id.Resolution_list_layout);
		mResolListView = (ListView) this
				.findViewById(R.id.resolution_list);
		mResolCloseBtn = (ImageButton) this
				.findViewById(R.id.resolution_btn_close);
		mProgress = (SeekBar) this.findViewById(R.id.media_progress);
		mBrightBtn = (LinearLayout) this.findViewById(R.id.btn_bright_layout);
		mCurrPostion = (TextView) this.findViewById(R.id.time_current);
		videoTitle = (TextView) this.findViewById(R.id.play_title_info_name);
		originUrl = (Button) this.findViewById(R.id.origin_url);
		playBattery = (ImageView) this.findViewById(R.id.play_iv_battery);
		playCurTime = (TextView) this.findViewById(R.id.play_tv_cur_time);

		mBackBtn = (ImageButton) this.findViewById(R.id.btn_back);
		mResolutionSelectBtn = (Button) this
				.findViewById(R.id.btn_resolutionSelect);
		mSourceMenu = (LinearLayout) this.findViewById(R.id.btn_channel_layout);
		mChannelList = (ListView) this.findViewById(R.id.channellist);
		mSourceList = (ListView) this.findViewById(R.id.sourcelist);
		mPlayerChannel = (FrameLayout) this.findViewById(R.id.player_channel);
		mPlayerSource = (LinearLayout) this.findViewById(R.id.player_source);

		mTimeProgressView = (LinearLayout) this
				.findViewById(R.id.view_time_progress);
		mBtnEpisodeLayout = (LinearLayout) this
				.findViewById(R.id.btn_episode_layout);
		mRightSeperator = this.findViewById(R.id.right_seperator);
		channelEmptyView = (ProgressBar) this
				.findViewById(R.id.empty_channel_player);
		channelCategoryView = (TextView) this
				.findViewById(R.id.channel_category);
		beforeChannelView = (RelativeLayout) this
				.findViewById(R.id.before_channel);
		nextChannelView = (RelativeLayout) this.findViewById(R.id.next_channel);
		btnEpisodeTxt = (TextView) this.findViewById(R.id.btn_episode_text);

		if (mChannelAdapter == null) {
			mChannelAdapter = new PlayerChannelTvGroupAdapter(this);
		}
		mChannelList.setAdapter(mChannelAdapter);

		if (mForwardText != null)
			mForwardText.setText("00:00 / 00:00");

		// Set Battery
		float batteryLevel = ZbbUtils.getBatteryLevel(VideoViewPlayingActivity.this);
		Utils.printLog(TAG, "batteryLevel ++ " + batteryLevel);
		setBatteryLevelIcon(batteryLevel);
		// Set Cur time
		Calendar c = Calendar.getInstance();
		DecimalFormat mFormat = new DecimalFormat("00");
		int minute = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Wall-clock time as zero-padded HH:mm, e.g. 9:05 gives "09:05"; it is set once here and
		// not refreshed in this class.
		String dayTime = mFormat.format(hour) + ":" + mFormat.format(minute);
		playCurTime.setText(dayTime);
		mResolListLayout.setVisibility(View.INVISIBLE);
		Intent in = getIntent();
		videoName = "";
		
		// mResolNames starts empty, so on the first call the three resolution extras are always
		// read; a missing extra leaves its field unchanged, so mResolUrls can stay null.
		if( mResolNames.isEmpty() || mResolUrls == null || mResolIdx == null ){
		if (in.getExtras().containsKey("resolution_names")) {
			mResolNames = in.getExtras().getStringArrayList("resolution_names");
		}
		
		if (in.getExtras().containsKey("resolution_urls")) {
			mResolUrls = in.getExtras().getStringArrayList("resolution_urls");
		}
		
		if (in.getExtras().containsKey("resolution_idx")) {
			mResolIdx = in.getExtras().getInt("resolution_idx");
		}
		
		}
		// An index beyond the name list hides the resolution button, e.g. two names and index 2.
		if (mResolNames.size() > mResolIdx) {
			mResolutionSelectBtn.setText(mResolNames.get(mResolIdx));
		} else {
			mResolutionSelectBtn.setVisibility(View.INVISIBLE);
		}

		ArrayAdapter<String> adapter = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			adapter = new ArrayAdapter<String>(this,
					R.layout.resol_spinner_item_light, mResolNames);
			Utils.printLog(TAG, "setDropDownViewResource");
			adapter.setDropDownViewResource(R.layout.resol_spinner_dropdown_item);
		} else {
			adapter = new ArrayAdapter<String>(this,
					R.layout.resol_spinner_item, mResolNames);
		}
		if (resolListAdapter == null) {
			resolListAdapter = new ResolListAdapter(this);
		}
		resolListAdapter.setmResolNames(mResolNames);
		resolListAdapter.setmResolIdx(mResolIdx);
		mResolListView.setAdapter(resolListAdapter);
		mResolListView.setOnItemClickListener(onResolListItemClickListener);

		if (videoSid == null) {
			if (in.getExtras().containsKey("video_sid")) {
				videoSid = in.getExtras().getString("video_sid");
			}
		}

		isLive = in.getBooleanExtra("is_live", false);

		if (videoName == null || videoName.equals("")) {
			if (in.getExtras().containsKey("video_name")) {
				videoName = in.getExtras().getString("video_name");
			}
		}

		if (thumbUrl == null || thumbUrl.equals("")) {
			Utils.printLog("thumbUrl", "" + in.getExtras().containsKey("thumb_url"));
			if (in.getExtras().containsKey("thumb_url")) {
				thumbUrl = in.getExtras().getString("thumb_url");
			}
		}
		// getInt gives 0 when "screen_mode" is absent.
		screenMode = in.getExtras().getInt("screen_mode");

		// Only "video" and "match" entries are kept, so list positions shift when the intent list
		// has other types; the cast to List<GameTv> is unchecked.
		if (getIntent().hasExtra("source_list")) {
			List<GameTv> tvTmpList = (List<GameTv>) getIntent().getSerializableExtra(
					"source_list");
			for (GameTv gameTv : tvTmpList) {
				if (gameTv.getType().equals("video") || gameTv.getType().equals("match")) {
					mTvSourceList.add(gameTv);
				}
			}
		}
		if(getIntent().hasExtra("source_list_init_pos")){
			sourceListInitPos = getIntent().getIntExtra("source_list_init_pos", 0);
		}
		
		if(getIntent().hasExtra("recommend_videos")){
			mRecommendVideos =  (List<GameVideo>) getIntent().getSerializableExtra("recommend_videos");
		}
	
		// The current channel path is passed to the channel adapter so it can mark that channel.
		if (getIntent().hasExtra("cur_tv_path")) {
			curTvPath = getIntent().getStringExtra("cur_tv_path");
			mChannelAdapter.setCurTvPath(curTvPath);
		}else if(isLive){
			mBtnEpisodeLayout.setVisibility(View.INVISIBLE);
			mRightSeperator.setVisibility(View.INVISIBLE);
		}

		if (getIntent().hasExtra("origin_url")) {
			mOriginUrl  = getIntent().getStringExtra("origin_url");
			// The first of the substrings found in the origin URL at an index above 0 picks the
			// source label; if none is found, the generic label is used.
			if (mOriginUrl.indexOf("sina") > 0) {
				originUrl.setText("来源-新浪");
			}else if(mOriginUrl.indexOf("qq") > 0){
				originUrl.setText("来源-腾讯");
			}else if(mOriginUrl.indexOf("youku") > 0){
				originUrl.setText("来源-优酷");
			}else if(mOriginUrl.indexOf("cntv") > 0){
				originUrl.setText("来源-CNTV");
			}else if(mOriginUrl.indexOf("souhu") > 0){
				originUrl.setText("来源-搜狐");
			}else if(mOriginUrl.indexOf("letv") > 0){
				originUrl.setText("来源-乐视");
			}else{
				originUrl.setText("来源-其他");
			}
		}
		// The origin button is visible only when an origin URL was supplied.
		if (mOriginUrl.equals("")) {
			originUrl.setVisibility(View.INVISIBLE);
		}else{
			originUrl.setVisibility(View.VISIBLE);
		}

		// The source adapter is created and bound only once; later list changes go through
		// setTvList.
		if(playerSourceAdapter == null){
		playerSourceAdapter = new PlayerSourceAdapter(this);
		playerSourceAdapter.setTvList(mTvSourceList,sourceListInitPos);
		mSourceList.setAdapter(playerSourceAdapter);
		}
		
        if(in.getExtras().containsKey("download_mode")){
        	downloadMode = in.getExtras().getInt("download_mode");
        }
        
		videoTitle.setText(videoName);

		if (dbHandler == null) {
			dbHandler = new GameDbHandler(this);

		}

		// Live playback shows the left bar and labels the side button for channels; on-demand
		// playback shows the seek buttons and time bar and labels it for recommendations.
		if (isLive) {
			mLeftBar.setVisibility(View.VISIBLE);
			mLastbtn.setVisibility(View.INVISIBLE);
			mNextbtn.setVisibility(View.INVISIBLE);
			mTimeProgressView.setVisibility(View.GONE);
			mBtnEpisodeLayout.setVisibility(View.VISIBLE);
			mRightSeperator.setVisibility(View.VISIBLE);
			btnEpisodeTxt.setText("频道");
			
		} else {
			mLeftBar.setVisibility(View.INVISIBLE);
			mLastbtn.setVisibility(View.VISIBLE);
			mNextbtn.setVisibility(View.VISIBLE);
			mTimeProgressView.setVisibility(View.VISIBLE);
			mBtnEpisodeLayout.setVisibility(View.VISIBLE);
			mRightSeperator.setVisibility(View.VISIBLE);
			btnEpisodeTxt.setText("推荐");
		}

		
		registerCallbackForControl();
		
		BVideoView.setAKSK(AK, SK);

		mVV = (BVideoView) findViewById(R.id.video_view);

		Utils.printLog(TAG, "mVV.getVideoHeight :::" + mVV.getVideoHeight());

		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
        // On the video area a horizontal swipe seeks, a horizontal scroll previews the seek
        // target, a tap closes or toggles overlays, and any touch-down restarts the 5 s hide
        // timer.
        videoAreaView.setOnTouchListener(new OnSwipeTouchListener(VideoViewPlayingActivity.this){
     		@Override
    		public void onSwipeHorizontal(float diff) {
    			Utils.printLog(TAG, "onSwipeHorizontal");
    			Utils.printLog(TAG, "isLive + " + isLive);
    			Utils.printLog(TAG, "screenMode + " + screenMode);
    			if(!isLive){
            	 int curPos = mVV.getCurrentPosition();
            	 int duration = mVV.getDuration();
            	 Utils.printLog(TAG, "curPos  " + curPos);
            	 Utils.printLog(TAG, "duration  " + duration);
            	 // Seeking stays off until both position and duration are above 0.
            	 if (curPos > 0 && duration > 0) {
 				// The int cast and the integer division come before the multiply, so each full 100
 				// units of swipe moves 5 s: diff 250 gives 2*5 = 10, diff -150 gives -5, diff 99
 				// gives 0.
 				int newPos = curPos + (int) diff / SWIPE_THRESHOLD
 						* SWIPE_SEEK_UNIT;
 				// Targets outside the open range 0..duration are dropped, not clamped.
 				if (newPos > 0 && newPos < duration) {

 					if (diff > 0) {
 						mForwardbtn
 								.setImageResource(R.drawable.ic_gesture_forward);
 					} else {
 						mForwardbtn
 								.setImageResource(R.drawable.ic_gesture_rewind);
 					}

 					mForwardText.setText(getVideoTimeBySec(newPos) + " / "
 							+ getVideoTimeBySec(duration));
 					mGestController.setVisibility(View.VISIBLE);
 					mVV.seekTo(newPos);
 				}
 			}
    			}
    		}
            
    		@Override
    		public void onSwipeVertical(float diff) {

    		}
            
	// Uses the same target arithmetic and bounds as onSwipeHorizontal but never calls seekTo.
	@Override
     public void onScrollHorizontal(float diff) {
		Utils.printLog(TAG,"onScrollHorizontal");
		Utils.printLog(TAG,"isLive + " + isLive);
		Utils.printLog(TAG,"screenMode + " + screenMode);
		if(!isLive){
    	 int curPos = mVV.getCurrentPosition();
    	 int duration = mVV.getDuration();
    	 Utils.printLog(TAG,"curPos  " + curPos);
    	 Utils.printLog(TAG,"duration  " + duration);
    	 if (curPos > 0 && duration > 0) {
				int newPos = curPos + (int) diff / SWIPE_THRESHOLD
						* SWIPE_SEEK_UNIT;
				Utils.printLog(TAG,"newPos  " + newPos);
				Utils.printLog(TAG,"diff  " + diff);
				if (newPos > 0 && newPos < duration) {

					if (diff > 0) {
						mForwardbtn
								.setImageResource(R.drawable.ic_gesture_forward);
					} else {
						mForwardbtn
								.setImageResource(R.drawable.ic_gesture_rewind);
					}

					// only preview the target position while scrolling
					mForwardText.setText(getVideoTimeBySec(newPos) + " / "
							+ getVideoTimeBySec(duration));
					mGestController.setVisibility(View.VISIBLE);
				}
			}
    	}
	}

	@Override
    public void onScrollVertical(float diff) {
	}

     // A tap first closes an open side panel; otherwise it closes the brightness panel and shows
     // the bars, or closes the resolution list, or else toggles the bars.
     @Override
   		public void onClick(MotionEvent event) {
    	 Utils.printLog(TAG, "isSideSourceShown()" + isSideSourceShown());
    	 Utils.printLog(TAG, "isSideChannelShown" + isSideChannelShown());
    	 Utils.printLog(TAG, "mBrightControl.isShown()" + mBrightControl.isShown());
        Utils.printLog(TAG, "mResolListLayout.isShown()" + mResolListLayout.isShown());
        
   			if(isSideChannelShown() || isSideSourceShown()){
   				if(isSideChannelShown()){
   					hideSideChannelMenu();
   				}else if(isSideSourceShown()){
   					hideSideSourceMenu();
   				}
   			}else{
   				if (mBrightControl.isShown()) {
   					mBrightLayout.setVisibility(View.INVISIBLE);
   					updateControlBarNoAnim(true);
   				} else if (mResolListLayout.isShown()) {
   					mResolListLayout.setVisibility(View.INVISIBLE);
   				} else {
   					Utils.printLog(TAG, "updateControlBar " + barShow);
   					updateControlBar(!barShow);
   				}
   			}
   		}

   		// The listener's own down handling runs first, then hideTask is rescheduled.
   		@Override
   		public void onDownPress(MotionEvent e) {
   			Utils.printLog(TAG, "onDownPress");
   			super.onDownPress(e);
   			handler.removeCallbacks(hideTask);
   			handler.postDelayed(hideTask, 5000);
   		}
        });
		// 0: hardware decoding, 1: software decoding
		mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
		mVV.invalidate();
	}

	/**
	 * The level is read as a percentage: up to 5, 20, 50, 75 and 100 choose icons 1 to 5, and any
	 * other value, such as a negative one, shows the middle icon.
	 */
	private void setBatteryLevelIcon(float batteryLevel) {
		if (batteryLevel <= 5.0) {
			playBattery.setImageResource(R.drawable.battery1);
		} else if (batteryLevel > 5.0 && batteryLevel <= 20) {
			playBattery.setImageResource(R.drawable.battery2);
		} else if (batteryLevel > 20 && batteryLevel <= 50) {
			playBattery.setImageResource(R.drawable.battery3);
		} else if (batteryLevel > 50 && batteryLevel <= 75) {
			playBattery.setImageResource(R.drawable.battery4);
		} else if (batteryLevel > 75 && batteryLevel <= 100) {
			playBattery.setImageResource(R.drawable.battery5);
		} else {
			playBattery.setImageResource(R.drawable.battery3);
		}
	}

	/**
	 * Wires all control listeners; it runs from initUI before mVV is looked up, so the handlers
	 * reach mVV only when they fire.
	 */
	private void registerCallbackForControl() {
		mSourceList.setOnItemClickListener(onSourceListItemClickListener);
		mChannelList.setOnItemClickListener(onChannelListItemClickListenner);
		
		expandControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandScreenClick(!videoScaleExpand);
			}
		});
		
		mBtnEpisodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty channel adapter starts loading: live mode fetches channel groups from
				// Config.CHANNEL_URL in the background and onChannelLoaded fills the panel later;
				// otherwise the recommended videos are added at once. The panel opens right away
				// in both cases.
				if (mChannelAdapter.getCount() == 0) {
					if(isLive){
						new LoadChannelAsyncTask(VideoViewPlayingActivity.this,VideoViewPlayingActivity.this).execute(Config.CHANNEL_URL);		
					}else{
						renderRecommendVideoList();
					}
				}
				showSideChannelMenu();
			}
		});
		
		mSourceMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSideSourceMenu();
			}
		});
	
		originUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if (!mOriginUrl.equals("")) {
                	 Intent intent = new Intent(Intent.ACTION_VIEW);
					 intent.setData(Uri.parse(mOriginUrl));
					 startActivity(intent);
				}
			}
		});
	
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
     finish();
			}
		});
		
		mResolutionSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bars are hidden without animation so that the resolution list is the only
				// overlay.
				updateControlBarNoAnim(false);
				mResolListLayout.setVisibility(View.VISIBLE);
			}
		});
		
		mResolCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mResolListLayout.setVisibility(View.INVISIBLE);
			}
		});	
	
		
		mBrightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateControlBarNoAnim(false);
				mBrightLayout.setVisibility(View.VISIBLE);
			}
		});

		mLastbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPrevSpot();
			}
		});
		
		mNextbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forwardToNextSpot();
			}
		});

		
		beforeChannelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mChannelTvGroups.size() > 0){
				// Adding the size before the modulo keeps the index non-negative: with 3 groups,
				// index 0 becomes (0-1+3)%3 = 2.
				mChannelTvGroupIndex = (mChannelTvGroupIndex - 1 + mChannelTvGroups.size())%mChannelTvGroups.size();
				String source = mChannelTvGroups
						.get(mChannelTvGroupIndex).getTypeDesc();
				channelCategoryView.setText(source);
				mChannelAdapter.empty();
				for (GameChannel g : mChannelTvGroups
						.get(mChannelTvGroupIndex).getChannels()) {
					mChannelAdapter.addItem(g);

				}
				mChannelAdapter.notifyDataSetChanged();
				
				}
			}
		});
		
		nextChannelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mChannelTvGroups.size() > 0){
				// Wraps forward: with 3 groups, index 2 becomes 0.
				mChannelTvGroupIndex = (mChannelTvGroupIndex + 1)%mChannelTvGroups.size();
				String source = mChannelTvGroups
						.get(mChannelTvGroupIndex).getTypeDesc();
				channelCategoryView.setText(source);
				mChannelAdapter.empty();
				for (GameChannel g : mChannelTvGroups
						.get(mChannelTvGroupIndex).getChannels()) {
					mChannelAdapter.addItem(g);
		
				}
				mChannelAdapter.notifyDataSetChanged();
			
				}
			}
		});
		
		mPlaybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In idle state the button asks EventHandler for a fresh start, and only while
				// isComplete is true; in any other state it toggles pause and resume.
				if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
					if (isComplete) {
						if (mEventHandler.hasMessages(EVENT_PLAY)) {
							mEventHandler.removeMessages(EVENT_PLAY);
						}
						mEventHandler.sendEmptyMessage(EVENT_PLAY);
						mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					}
				} else {
					if (mVV.isPlaying()) {
						mPlaybtn.setImageResource(R.drawable.play_btn_style);
						mVV.pause();
					} else {
						mPlaybtn.setImageResource(R.drawable.pause_btn_style);
						mVV.resume();
					}
				}
			}
		});

		SeekBar.OnSeekBarChangeListener progressSeekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking and restarting the poll happen only when the thumb is released, since
				// the poll is stopped while the user drags.
				int iseekPos = seekBar.getProgress();
				mVV.seekTo(iseekPos);
				Log.v(TAG, "seek to " + iseekPos);
				mUIHandler
						.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mUIHandler
						.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires for the setProgress calls made by the poll, with fromUser false.
				updateTextViewWithTimeFormat(
						VideoViewPlayingActivity.this.mCurrPostion, progress);
			}
		};

		SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.v(TAG, "onStopTrackingTouch: ");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.v(TAG, "onStartTrackingTouch: ");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.v(TAG, "onProgressChanged: ");
				// Progress is used directly as the stream volume index, since onCreate set the
				// bar's maximum to the stream maximum.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				if (progress == 0) {
					mVolumeIc.setImageResource(R.drawable.ic_mute_btn_videoplayer);
				} else {
					mVolumeIc.setImageResource(R.drawable.ic_volume_btn_videoplayer_style);
				}

				// Each change schedules its own hiding of the gesture overlay 1 s later; earlier
				// ones are not cancelled.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Utils.printLog(TAG, "OnInfo>>>>MEDIA_INFO_BUFFERING_END");
						mGestController.setVisibility(View.INVISIBLE);
					}
				}, 1000);

			}
		};

		SeekBar.OnSeekBarChangeListener brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.v(TAG, "onStopTrackingTouch: ");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.v(TAG, "onStartTrackingTouch: ");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Utils.printLog(TAG,
						"onProgressChanged :: " + progress);
				// The first positive progress, which comes from onCreate's setProgress, only
				// re-applies the saved brightness, so opening the player does not rewrite the
				// stored value.
				if (isInitBri) {
					if (progress > 0) {
						isInitBri = false;
						float appBri = PreferenceManager
								.getDefaultSharedPreferences(
										VideoViewPlayingActivity.this).getFloat(
										"app_bri", 0);
						if (appBri > 0) {
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.screenBrightness = appBri;
							getWindow().setAttributes(lp);
						}
					}
					return;
				}
				// Progress 0..90 maps to 0.10..1.00, e.g. 40 gives (40+10)/100 = 0.50.
				float brightness = (float) (progress + 10) / 100;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = brightness;
				getWindow().setAttributes(lp);

				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(VideoViewPlayingActivity.this);
				SharedPreferences.Editor editor = settings.edit();
				editor.putFloat("app_bri", brightness); // 存入appBri
				editor.commit();

			}
		};

		mProgress.setOnSeekBarChangeListener(progressSeekListener);
		mVolumeBar.setOnSeekBarChangeListener(volumeSeekListener);
		mBrightControl.setOnSeekBarChangeListener(brightnessSeekListener);

	}
	
	/**
	 * Does nothing when there are no recommendations; otherwise it replaces the panel contents and
	 * hides the group arrows, which only page through live channel groups.
	 */
	protected void renderRecommendVideoList() {
		if (!mRecommendVideos.isEmpty()) {
			mChannelAdapter.empty();
			channelCategoryView.setText("推荐视频");
			nextChannelView.setVisibility(View.INVISIBLE);
			beforeChannelView.setVisibility(View.INVISIBLE);
	
			for (GameVideo gv : mRecommendVideos) {
				mChannelAdapter.addItem(gv);
	
			}
			mChannelAdapter.notifyDataSetChanged();
			channelEmptyView.setVisibility(View.INVISIBLE);
		}
	
	}

	/**
	 * The bars are hidden without animation so that only the side panel shows.
	 */
	protected void showSideChannelMenu() {
		updateControlBarNoAnim(false);
		mPlayerChannel.setVisibility(View.VISIBLE);
		Utils.printLog(TAG, "mPlayerChannel.getVisibility  " + mPlayerChannel.getVisibility());
		mPlayerChannel.invalidate();
	}

	protected void showSideSourceMenu() {
		updateControlBarNoAnim(false);
		mPlayerSource.setVisibility(View.VISIBLE);
	}

	protected boolean isSideChannelShown() {
		return mPlayerChannel.getVisibility() == View.VISIBLE;

	}

	protected boolean isSideSourceShown() {
		return mPlayerSource.getVisibility() == View.VISIBLE;

	}

	/**
	 * The panel is made invisible when the animation starts (channelExitAnimListener) and becomes
	 * visible again only through showSideChannelMenu.
	 */
	protected void hideSideChannelMenu() {
		Animation anim = AnimationUtils.loadAnimation(VideoViewPlayingActivity.this,
				R.anim.channel_panel_exit);
		anim.setAnimationListener(channelExitAnimListener);
		mPlayerChannel.startAnimation(anim);

	}

	protected void hideSideSourceMenu() {
		Animation anim = AnimationUtils.loadAnimation(VideoViewPlayingActivity.this,
				R.anim.source_panel_exit);
		anim.setAnimationListener(sourceExitAnimListener);
		mPlayerSource.startAnimation(anim);
	}

	protected void expandScreenClick(boolean isExpand) {
		Utils.printLog(TAG, "expandScreenClick");
		videoScaleExpand = isExpand;
		if(isExpand){
			mVV.setVideoScalingMode(1);
		}else{
			mVV.setVideoScalingMode(2);
		}
	}

	/**
	 * Jumps 10 s forward; the target has to stay strictly inside 0..duration, so near the end
	 * nothing happens.
	 */
	private void forwardToNextSpot() {
		int curPos = mVV.getCurrentPosition();
		int duration = mVV.getDuration();
		if (curPos > 0 && duration > 0) {
			int newPos = curPos + 10;
			if (newPos > 0 && newPos < duration) {
				mVV.seekTo(newPos);
			}
		}
	}
	
	/**
	 * Jumps 10 s back with the same bounds, so within the first 10 s nothing happens.
	 */
	private void backToPrevSpot() {
		int curPos = mVV.getCurrentPosition();
		int duration = mVV.getDuration();
		if (curPos > 0 && duration > 0) {
			int newPos = curPos - 10;
			if (newPos > 0 && newPos < duration) {
				mVV.seekTo(newPos);
			}
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds and shows hours only when non-zero: 3725
	 * gives "01:02:05", 125 gives "02:05".
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	/**
	 * Drops whole hours, so 3725 gives "02:05"; used for the gesture overlay text.
	 */
	private String getVideoTimeBySec(int sec) {

		int mm = sec % 3600 / 60;
		int ss = sec % 60;
		return String.format("%02d:%02d", mm, ss);
	}
	
	/**
	 * Same split with Chinese minute and second suffixes, used in the resume toast.
	 */
	private String getVideoTimeBySecCn(int sec) {

		int mm = sec % 3600 / 60;
		int ss = sec % 60;
		return String.format("%02d分%02d秒", mm, ss);
	}

	/**
	 * Releases the wake lock. When a stream is prepared, an on-demand video with a known sid has
	 * its position and duration saved to history, then the activity is marked paused and playback
	 * pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Utils.printLog(TAG, "onPause");

		if (mWakeLock != null && mWakeLock.isHeld() == true) {
			mWakeLock.release();
		}

		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			if (!isLive) {
				mLastPos = mVV.getCurrentPosition();
				int duration = mVV.getDuration();
				Utils.printLog(TAG, "addAndUpdateHistoryInfo");
				if(videoSid != null && !videoSid.equals("")){
				dbHandler.addAndUpdateHistoryInfo(videoSid, mLastPos, duration,
						videoName, thumbUrl, mVideoSource);
				}
			}
			Utils.printLog(TAG, "video Pause!!!!");
			isComplete = false;
			mVV.pause();

		}
	}

	/**
	 * Posts EVENT_PLAY on every resume; if a stream is still preparing or prepared, that event
	 * waits in EventHandler until the player goes idle, while mVV.resume continues the paused
	 * stream.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");

		isComplete = true;

		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		mEventHandler.sendEmptyMessage(EVENT_PLAY);
		mVV.resume();

	}

	/**
	 * Consumes every touch that reaches the activity itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Showing takes effect at once. Hiding starts exit animations with this activity as listener,
	 * and onAnimationEnd sets the four bars invisible. barShow changes at once, so hideTask and
	 * taps see the new state before the animation ends.
	 */
	public void updateControlBar(boolean show) {
		
		if (show) {
			Utils.printLog(TAG, "mController visible ");
			mController.setVisibility(View.VISIBLE);
			mTop.setVisibility(View.VISIBLE);
			mGestController.setVisibility(View.INVISIBLE);
		    // Only the left bar depends on live mode; the right bar line below runs in both modes
		    // despite its indentation.
		    if(isLive)
		    mLeftBar.setVisibility(View.VISIBLE);
 		    mRightBar.setVisibility(View.VISIBLE);
			mController.invalidate();
		} else {
			Animation anim = AnimationUtils.loadAnimation(VideoViewPlayingActivity.this,
					R.anim.info_panel_exit);
			anim.setAnimationListener(this);
			mTop.startAnimation(anim);
			Animation controlAnim = AnimationUtils.loadAnimation(VideoViewPlayingActivity.this,
					R.anim.control_panel_exit);
			controlAnim.setAnimationListener(this);
			mController.startAnimation(controlAnim);

			if(isLive){
			Animation leftAnim = AnimationUtils.loadAnimation(VideoViewPlayingActivity.this,
					R.anim.source_panel_exit);
			leftAnim.setAnimationListener(this);
			mLeftBar.startAnimation(leftAnim);
			}
			
			Animation rightAnim = AnimationUtils.loadAnimation(VideoViewPlayingActivity.this,
					R.anim.channel_panel_exit);
			rightAnim.setAnimationListener(this);
			mRightBar.startAnimation(rightAnim);
			
			mGestController.setVisibility(View.INVISIBLE);
		}
		barShow = show;
	}

	/**
	 * The same visibility changes without animation, used when another overlay takes over the
	 * screen.
	 */
	public void updateControlBarNoAnim(boolean show) {

		if (show) {
			mController.setVisibility(View.VISIBLE);
			mTop.setVisibility(View.VISIBLE);
			mGestController.setVisibility(View.INVISIBLE);
			if (isLive)
				mLeftBar.setVisibility(View.VISIBLE);
			mRightBar.setVisibility(View.VISIBLE);
		} else {
			mTop.setVisibility(View.INVISIBLE);
			mController.setVisibility(View.INVISIBLE);
			if (isLive)
				mLeftBar.setVisibility(View.INVISIBLE);
			mGestController.setVisibility(View.INVISIBLE);
			mRightBar.setVisibility(View.INVISIBLE);
		}
		barShow = show;
	}

	@Override
	protected void onStop() {
		super.onStop();

		Utils.printLog(TAG, "onStop");

		// Only a stop during playback counts as a pause, so only then will onCompletion neither
		// finish the activity nor record completion.
		if (mVV.isPlaying()) {
			isComplete = false;
			mVV.pause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isComplete = true;
	}

	/**
	 * Quitting the looper drops pending events, and the interrupt also wakes an EVENT_PLAY blocked
	 * in SYNC_Playing.wait.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.printLog(TAG, "onDestroy");
		mHandlerThread.quit();
		mHandlerThread.interrupt();
	}

	@Override
	public boolean onInfo(int what, int extra) {

		switch (what) {

		case BVideoView.MEDIA_INFO_BUFFERING_END:
			// When buffering ends the controls hide after 1 s instead of the usual 5 s.
			handler.removeCallbacks(hideTask);
			handler.postDelayed(hideTask, 1000);
			break;
		default:
			break;
		}
		// Every info event is reported as handled.
		return true;
	}

	@Override
	public void onPlayingBufferCache(int percent) {
		Utils.printLog(TAG, "[onPlayingBufferCache]" + percent);
	}

	/**
	 * Sets idle and wakes EventHandler, stops the poll, then picks one recovery: screen mode 1
	 * returns to portrait and shows an error dialog; otherwise, if a later source exists, it is
	 * played through a simulated click; else the error result is set and the play icon and bars
	 * are shown.
	 */
	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError");
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		
		
		if (screenMode == 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Only a landscape screen is forced to portrait and leaves full screen.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);

					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							VideoViewPlayingActivity.this);
					builder.setMessage(R.string.play_error_msg)
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}

			});

		} else if (playerSourceAdapter.getSelectPos() >= 0
				&& playerSourceAdapter.getSelectPos()+1 < playerSourceAdapter.getCount()) {
			// With source 2 of 4 selected, 2+1 < 4, so source 3 is tried; on the last source the
			// final branch runs instead.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The simulated click is skipped once the activity is finishing.
					if (!VideoViewPlayingActivity.this.isFinishing()) {
						mSourceList.performItemClick(playerSourceAdapter.getView(playerSourceAdapter.getSelectPos()+1, null,null),playerSourceAdapter.getSelectPos()+1, mSourceList.getItemIdAtPosition(playerSourceAdapter.getSelectPos()+1));
					}
				}
			});
		} else {
			// The result extra is "-1" after an error and "0" after completion. Both are sent with
			// RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("result", "-1");
			setResult(RESULT_OK, intent);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!VideoViewPlayingActivity.this.isFinishing()) {

						mPlaybtn.setImageResource(R.drawable.play_btn_style);
						
						if (!barShow) {
							updateControlBar(!barShow);
						}

					}

				}

			});
		}

		return true;
	}

	/**
	 * Sets idle, stops the poll and sets result "0", then picks by priority: screen mode 1, a
	 * pending resolution switch, a pending source switch, or finishing the activity if it was not
	 * paused.
	 */
	@Override
	public void onCompletion() {

		Log.v(TAG, "onCompletion");

		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}

		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		Intent intent = new Intent();
		intent.putExtra("result", "0");
		setResult(RESULT_OK, intent);
		if (screenMode == 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);

					}

					// A completion that arrives while paused is not recorded as watched.
					if (isComplete) {
						mPlaybtn.setImageResource(R.drawable.play_btn_style);

						if (videoSid != null && !videoSid.equals("")) {
							dbHandler.addAndUpdateCompleteHistoryInfo(videoSid,
									videoName, thumbUrl, mVideoSource);
						}

						if (!barShow) {

							updateControlBar(!barShow);
						}
					}
				}

			});
		} else if (isResolChanged) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.v(TAG, "isResolChanged true");

					if (mEventHandler.hasMessages(EVENT_PLAY)) {
						mEventHandler.removeMessages(EVENT_PLAY);
					}

					mUIHandler
							.sendEmptyMessage(EVENT_PLAY);
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					mVV.setVideoPath(mPlayUrl);
					// The saved position is applied once and cleared, so a later restart begins at
					// 0.
					if (mLastPos > 0) {
						mVV.seekTo(mLastPos);
						mLastPos = 0;
					}
					mVV.start();

					mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
					isResolChanged = false;

				}
			});

		} else if (isSourcePlayer) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.v(TAG, "isSourcePlayer true");

					if (mEventHandler.hasMessages(EVENT_PLAY)) {
						mEventHandler.removeMessages(EVENT_PLAY);
					}

					mUIHandler
							.sendEmptyMessage(EVENT_PLAY);
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
					Utils.printLog(TAG, "mPlayUrl ... " + mPlayUrl);
					mVV.setVideoPath(mPlayUrl);
					Utils.printLog(TAG, "mPlayUrl setVideoPath ");
					mVV.seekTo(0);
					Utils.printLog(TAG, "mPlayUrl seekTo ");
					mVV.start();
					Utils.printLog(TAG, "mPlayUrl start ");

					mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
					isSourcePlayer = false;

				}
			});
			
		}else {
			
			// When paused, the activity stays open and the stream stays idle until the play button
			// or onResume posts EVENT_PLAY.
			if (isComplete) {
				VideoViewPlayingActivity.this.finish();
			}
		}

	}

	/**
	 * Starts the 200 ms position poll on mUIHandler.
	 */
	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);

	}

	/**
	 * Back is always consumed and handled by backBtnPressed. Volume keys move the volume by 20% of
	 * the maximum, clamped to 0..max: with max 15 and progress 6, up gives 0.4+0.2 = 0.6, so
	 * 15*0.6 = 9. Other keys get the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean b=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
		 backBtnPressed();
			
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
			if(mVolumeBar.getMax() > 0){

				float percent = (float) mVolumeBar.getProgress()/mVolumeBar.getMax();
				
				Utils.printLog(TAG,"mVolumeBar.getProgress" + mVolumeBar.getProgress());
				if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
				percent = (float) (percent - 0.2);
				if(percent < 0){
					percent = 0.0f;
				}
				
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) (mVolumeBar.getMax() * percent), 0);
				}else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
					percent = (float) (percent + 0.2);
					if(percent > 1){
						percent = 1.0f;
					}
					Utils.printLog(TAG,"volume bar" + mVolumeBar.getMax() * percent);
					Utils.printLog(TAG,"volume bar percent" + percent);
					Utils.printLog(TAG,"volume bar getMax" + mVolumeBar.getMax());
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							(int) (mVolumeBar.getMax() * percent), 0);
				}
				
				// Reading back the stream volume keeps the bar at what AudioManager applied; this
				// setProgress also runs the volume listener, which sets the icon.
				mVolumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				if (!barShow) {
					updateControlBar(true);
				}
			}
		}else{
			b=super.onKeyDown(keyCode, event);
		}

		return b;
	}

	
	/**
	 * The reset is posted on a Handler created on the main thread, so the flag is only touched
	 * there.
	 */
	public void backBtnPressed() {
       if (!doubleBackToExitPressedOnce) {
    	   doubleBackToExitPressedOnce=true;
         Toast.makeText(this, "再按一次退出播放器", Toast.LENGTH_SHORT).show();
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
            	 doubleBackToExitPressedOnce=false;
             }
         }, 2000);
     }else {
    	 finish();
     } 
	}

	/**
	 * Sends a HEAD request and treats any status below 400 as available; a malformed URL or an I/O
	 * failure gives false. It blocks on the network; EventHandler calls it on its background
	 * thread.
	 */
	private boolean checkUrlIsAvaliable(String url) {
		boolean result = false;
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			try {
				connection = (HttpURLConnection) u.openConnection();
				connection.setRequestMethod("HEAD");
				int code = connection.getResponseCode();
				Utils.printLog(TAG, "<<<<<<<<<code<<<<" + code);
				if (code < 400) {
					result = true;
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Each exit animation started by updateControlBar calls this, and each call sets all four bars
	 * invisible.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		mTop.setVisibility(View.INVISIBLE);
		mController.setVisibility(View.INVISIBLE);
		mLeftBar.setVisibility(View.INVISIBLE);
		mRightBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Runs on mHandlerThread's looper, so the blocking wait, the history lookup and the URL check
	 * stay off the main thread.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				synchronized (SYNC_Playing) {
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							// Nothing here limits the wait. Each non-idle EVENT_PLAY stays blocked
							// until the player reports completion or an error, or onDestroy
							// interrupts the thread; then nothing is played.
							SYNC_Playing.wait();
							Log.v(TAG, "wait player status to idle");
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}

				// Fills videoSid from the intent if it is still null.
				if (videoSid == null) {
					if (getIntent().getExtras().containsKey("video_sid")) {
						videoSid = getIntent().getExtras().getString(
								"video_sid");
					}
				}
				if(dbHandler == null){
					dbHandler = new GameDbHandler(VideoViewPlayingActivity.this);
				}
				
				// For an on-demand video with a sid, the resume position comes from
				// dbHandler.getAndClearHistoryInfo.
				if (!isLive && videoSid != null && !videoSid.equals("")) {
                    mLastPos =  dbHandler.getAndClearHistoryInfo(videoSid);
                    Utils.printLog(TAG,"mLastPos>>>>>" + mLastPos);
				}

				Utils.printLog(TAG,
						"isCntvVideoUrlMatch >>>"
								+ isCntvVideoUrlMatch(mVideoSource));
				// The play URL is derived only when no list click has set it. For a source
				// matching isCntvVideoUrlMatch, every "main" in it is replaced with "850", in both
				// the directory and the file name, and the original is kept if that variant fails
				// the HEAD check.
				if (mPlayUrl.equals("")) {
					mPlayUrl = mVideoSource;
					if (isCntvVideoUrlMatch(mVideoSource)) {
						mPlayUrl = mVideoSource.replaceAll("main", "850");
						if (!checkUrlIsAvaliable(mPlayUrl)) {
							mPlayUrl = mVideoSource;
						}
					}
				}

				Utils.printLog(TAG, "mPlayUrl >>>" + mPlayUrl);
				Utils.printLog(TAG, "mVideoSource >>>" + mVideoSource);
				mVV.setVideoPath(mPlayUrl);

				// A saved position is sought before start and shown in a toast, e.g. 125 is shown
				// as 02分05秒.
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
					Toast.makeText(VideoViewPlayingActivity.this, "上次观看到" + getVideoTimeBySecCn(mLastPos), Toast.LENGTH_SHORT).show();
					mLastPos = 0;
				}

				mVV.showCacheInfo(true);
				mVV.start();
				Utils.printLog(TAG, "mVV.start >>>");

				// Status becomes preparing until onPrepared; any further EVENT_PLAY now waits for
				// completion or error.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;

				break;
			default:
				break;
			}
		}
	}


	/**
	 * Fetches the page at url as a string, sending ua as user agent.
	 */
	public String loadStringFromNetwork(String url,String ua) {
		return ZbbUtils.requestStringFromServerByUa(url,this,ua);
	}

	/**
	 * Extracts a stream URL from a web page with the entry's regex; started by a "match" source
	 * click and given that entry's position, name, pattern, backup type, backup link and user
	 * agent.
	 */
	private class ParsingWebVideoUrlAsyncTask extends
			AsyncTask<String, Void, String> {

		private int initPos = 0;
		private String title = "";
		private String pattern = "";
		private String backupType = "";
		private String backupLink = "";
		private boolean isBackup = false;
		private String ua = "";
	
		public ParsingWebVideoUrlAsyncTask(int initPos,String title,String pattern,String backupType,String backupLink,String ua) {
			 this.initPos = initPos;
			 this.title = title;
			 this.pattern = pattern;
			 this.backupType = backupType;
			 this.backupLink = backupLink;
			 this.ua = ua;
		}

		@Override
		protected String doInBackground(String... params) {
			Utils.printLog(TAG,"<<<<<<<<<params[1]<<<<" + params.length);
			String parsedUrl = "";
			// params[0] is the entry's page URL.
			String urlContent = loadStringFromNetwork(params[0],ua);
			if (!pattern.equals("")) {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(urlContent);

				// Only the first match counts and its first capturing group becomes the URL, so
				// every pattern must define at least one group.
				if (m.find()) {
					parsedUrl = m.group(1);
					Utils.printLog(TAG,"<<<<<<<<<val<<<<" + parsedUrl);
				}

			}
			// When nothing matches, or there is no pattern, backupLink is used. onPostExecute then
			// plays it only if backupType is "video".
			if (parsedUrl.equals("")) {
				parsedUrl = backupLink;
				isBackup = true;
			}

			return parsedUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// A URL parsed from the page always plays; a backup plays only when its type is
			// "video", and "link" leaves the loading dialog closed with nothing started.
			if(!isBackup){
				sourceListPlayVideo(result, title, initPos);
			}else{
					if (backupType.equals("video")) {
						sourceListPlayVideo(result, title, initPos);
				} else if (backupType.equals("link")) {
					
				}
			}
			
		}
		
	}
	
	/**
	 * When a stream is playing it is only stopped, and onCompletion's isSourcePlayer branch starts
	 * the new URL; otherwise playback starts here at position 0 and the flag is cleared at once.
	 */
	private void sourceListPlayVideo(String url,String title,int pos) {
		isSourcePlayer = true;
		mPlayUrl = url;
		videoTitle.setText(title);
		playerSourceAdapter.setSelectPos(pos);
		playerSourceAdapter.notifyDataSetChanged();
		if (mVV.isPlaying()) {
			Utils.printLog(TAG, "mVV.isPlaying");
			mVV.stopPlayback();
		} else {
			if (mEventHandler.hasMessages(EVENT_PLAY)) {
				mEventHandler.removeMessages(EVENT_PLAY);
			}
			mUIHandler.sendEmptyMessage(EVENT_PLAY);
			mPlaybtn.setImageResource(R.drawable.pause_btn_style);
			mVV.setVideoPath(mPlayUrl);
			mVV.seekTo(0);
			mVV.start();
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
			isSourcePlayer = false;
		}
		
	}
	
	/**
	 * Replaces the groups, goes back to the first group and fills the panel with its channels; an
	 * empty result leaves the panel empty. The loading spinner is hidden in both cases.
	 */
	@Override
	public void onChannelLoaded(List<ChannelTvGroup> result) {
		 mChannelTvGroups = result;
		 mChannelTvGroupIndex = 0;
		
		
			mChannelAdapter.empty();
			
			if (result.size() > mChannelTvGroupIndex) {
				String source = result.get(mChannelTvGroupIndex).getTypeDesc();
				channelCategoryView.setText(source);
				for (GameChannel g : result.get(mChannelTvGroupIndex).getChannels()) {
					mChannelAdapter.addItem(g);
				}
			}
			mChannelAdapter.notifyDataSetChanged();
			channelEmptyView.setVisibility(View.INVISIBLE);
			
	}
	
}
