package org.tortefen.sports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adsmogo.interstitial.AdsMogoInterstitialManager;
import com.adsmogo.util.L;
import org.tortefen.sports.interfaces.OnRequestCallbackListener;
import org.tortefen.sports.models.GameTv;
import org.tortefen.sports.parser.ChannerlTvJsonParser;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tortefen.sports.R;

public class ChannelDetailActivity extends BaseListActivity implements
		AdsMogoListener, AdsMogoInterstitialListener,
		OnRequestCallbackListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ChannelDetailActivity";

	/**
	 * Replaced as a whole by LoadChannelTvAsyncTask. The adapter gets the names in the same order,
	 * so a clicked list position indexes this list directly.
	 */
	private List<GameTv> tvList = new ArrayList<GameTv>();

	private RelativeLayout mAdContainer;

	private ProgressBar progressBar;

	private ListView listView;

	/**
	 * Holds entry names only; created once in onCreate and filled when the channel list arrives.
	 */
	private ArrayAdapter<String> mAdapter;

	/**
	 * Channel path from the launching intent; it is appended to the list URL and passed on to
	 * playLiveVideo.
	 */
	private String mPath;

	/**
	 * Hidden until the list has loaded, and again while the guide view is shown.
	 */
	private View mainView;

	/**
	 * Built in installSopcastApk and then shown, updated and dismissed by DownloadTask, so it must
	 * be assigned before the task runs.
	 */
	private ProgressDialog mProgressDialog;

	private LinearLayout guideView;

	private ViewPager mGuidePager;

	private void playLiveVideo(String videoUrl, final String videoName,
			int initPos, String path, String originUrl) {
		if (!videoUrl.startsWith("sop://")) {
			ZbbUtils.playVideo(this, videoUrl, videoName, false, originUrl);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(videoUrl));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				new AlertDialog.Builder(ChannelDetailActivity.this)
						.setTitle(R.string.sopcast_find_failed)
						.setMessage(R.string.sopcast_detect)
						.setNegativeButton(R.string.delete_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										installSopcastApk();
									}
								})
						.setPositiveButton(R.string.delete_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).show();
			}
		}
	}

	/**
	 * Downloads the APK to the subo directory on external storage unless the final file is already
	 * there; in that case the guide view is shown at once.
	 */
	private void installSopcastApk() {

		mProgressDialog = new ProgressDialog(ChannelDetailActivity.this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.download_sopcast));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// The bar stays indeterminate until DownloadTask learns the content length.
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		final DownloadTask downloadTask = new DownloadTask(
				ChannelDetailActivity.this);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/subo/SopCast.apk");
		// Only a missing final file triggers a download. The directory is created first because
		// FileOutputStream does not create parent directories for the .tmp file.
		if (!file.exists()) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/subo/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Uses the "sop_cast_url" preference when it is set, otherwise Config.SOPCAST_APK_URL.
			String sopCastApkUrl = settings.getString("sop_cast_url",
					Config.SOPCAST_APK_URL);

			downloadTask.execute(sopCastApkUrl);
		} else {
			mProgressDialog.dismiss();
			showGuideView();
		}
		// Cancelling the dialog cancels the task. A cancelled AsyncTask skips onPostExecute, so
		// the .tmp file is not renamed to the final name.
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);

					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String url = tvList.get(position).getUrl();
		final String videoName = this.tvList.get(position).getName();

		// Each known type picks a route; any other type falls through to direct playback in the
		// last branch.
		if (tvList.get(position).getType().equals("link")) {
			ZbbUtils.gotoOutterLink(this, url);
		} else if (tvList.get(position).getType().equals("webview")) {
			ZbbUtils.gotoInnerWebView(this, url);
		} else if (tvList.get(position).getType().equals("ttlive")) {
			// The ttlive, jstv and baitv helpers get this activity as their callback, so
			// onRequestFinished or onRequestError is what dismisses the loading dialog.
			showLoadingDialog("正在加载...");
			ZbbUtils.playTtLiveStream(this, url, videoName, this);
		} else if (tvList.get(position).getType().equals("jstv")) {
			showLoadingDialog("正在加载...");
			ZbbUtils.playJsTvLiveStream(this, url, videoName, this);
		} else if (tvList.get(position).getType().equals("baitv")) {
			showLoadingDialog("正在加载...");
			ZbbUtils.playBaitvLiveStream(this, url, videoName, this);
		} else if (tvList.get(position).getType().equals("match")) {
			// The seven arguments are url, pattern, name, backup type, backup link, user agent and
			// origin URL, and doInBackground reads them by index 0 to 6, so this order must match.
			showLoadingDialog("正在加载...");
			// 需要用正则从页面中解析出播放地址
			new ParsingWebVideoUrlAsyncTask(position).execute(url, tvList.get(position)
					.getPattern(), videoName, tvList.get(position).getBackup()
					.getType(), tvList.get(position).getBackup().getLink(),
					tvList.get(position).getUa(), tvList.get(position).getOriginUrl());
		} else {
			playLiveVideo(url, videoName, position, mPath, tvList.get(position)
					.getOriginUrl());

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case ZbbUtils.REQUEST_PLAY_VIDEO: // 播放视频返回结果
			// Starts empty so the "-1" check below is safe when the player returns no data.
			String result = "";
			if (data != null)
				result = data.getExtras().getString("result");
			if (result.equals("-1")) // 代表播放失败
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(R.string.play_error_msg)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			}

			// When data is null, ret stays 0 and counts as a success below. Otherwise the parsed
			// result decides: "-1" shows the error dialog and yields -1, so no ad is requested.
			int ret = 0;
			if (data != null)
				ret = Integer.parseInt(result);
			if (ret >= 0) {// 表示视频播放成功才弹出广告
				// An interstitial is requested only when ZbbUtils allows it and the configured pop
				// ad type is "mogo"; the "waps" branch does nothing.
				if (ZbbUtils.requestInterstitialAd(this)) {
					if (ZbbUtils.getPopAdType(this).equals("mogo")) {

						if (!ZbbUtils.isLenovoDevice()) {
							loadMogoInterstitialAd();
						}

					} else if (ZbbUtils.getPopAdType(this).equals("waps")) {

					}
				}
			}
			break;
		}

		// Runs for every request code, not only playback: the default interstitial is pointed back
		// at this activity and listener whenever it exists.
		if (!ZbbUtils.isLenovoDevice()) {
			if (AdsMogoInterstitialManager.shareInstance()
					.containDefaultInterstitia()) {
				AdsMogoInterstitialManager.shareInstance()
						.defaultInterstitial().changeCurrentActivity(this);
				AdsMogoInterstitialManager.shareInstance()
						.defaultInterstitial().setAdsMogoInterstitialListener(
								this);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the default interstitial if the manager has one, otherwise shows a short toast.
	 */
	private void loadMogoInterstitialAd() {
		if (AdsMogoInterstitialManager.shareInstance()
				.containDefaultInterstitia()) {
			AdsMogoInterstitialManager.shareInstance().defaultInterstitial()
					.interstitialShow(true);
		} else {
			Toast.makeText(this, "全屏广告初始化失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the action bar and swaps the list for the guide view; hideGuideView undoes all three
	 * changes.
	 */
	public void showGuideView() {

		getSupportActionBar().hide();
		guideView.setVisibility(View.VISIBLE);
		mainView.setVisibility(View.GONE);
		
	}
	
	
	public void hideGuideView() {

		getSupportActionBar().show();
		guideView.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recording_detail);

		mAdContainer = (RelativeLayout) findViewById(R.id.adcontainer);
		progressBar = (ProgressBar) findViewById(R.id.detail_progress);
		mainView = findViewById(R.id.layout_main);
		
		listView = (ListView) findViewById(android.R.id.list);
		
		guideView = (LinearLayout) findViewById(R.id.guide_layout);
		
		// The content stays hidden behind the progress bar until LoadChannelTvAsyncTask finishes.
		mainView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		if (mAdapter == null) {
			mAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1,
					new ArrayList<String>());
		}

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// The launching intent must carry extras containing "channel_path", because getExtras() is
		// dereferenced directly here.
		mPath = getIntent().getExtras().getString("channel_path");

		// Show the Up button in the action bar.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);

		mGuidePager = (ViewPager) findViewById(R.id.pager);
		
		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both preferences default to true, so the banner container is hidden only when both are
		// set to false.
		boolean enableDuomeng = settings.getBoolean("enable_duomeng", true);
		boolean enableAdChina = settings.getBoolean("enable_adchina", true);
		if (enableDuomeng || enableAdChina) {
			mAdContainer.setVisibility(View.VISIBLE);
			if (!ZbbUtils.isLenovoDevice())
				initMogoAdView();

		} else {
			mAdContainer.setVisibility(View.GONE);
		}

		// For example, a path "abc" fetches Config.CHANNEL_TV_URL + "abc" on a background thread.
		new LoadChannelTvAsyncTask()
				.execute(Config.CHANNEL_TV_URL + mPath);

		if (!ZbbUtils.isLenovoDevice()) {
			AdsMogoInterstitialManager.setInitActivity(this);

			// Any exception from attaching the interstitial listener is swallowed, so onCreate
			// still completes.
			try {
				AdsMogoInterstitialManager.shareInstance()
						.defaultInterstitial()
						.setAdsMogoInterstitialListener(this);
			} catch (Exception e) {

			}
		}
		
	}

	private void initMogoAdView() {
		L.debug = true;
		// The banner is added to mAdContainer at full width and wrapped height.
		AdsMogoLayout adsMogoView = new AdsMogoLayout(this,
				"YOUR_MOGO_APP_KEY");

		adsMogoView.setAdsMogoListener(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mAdContainer.addView(adsMogoView, layoutParams);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button acts like Back.
			super.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private ArrayList<GameTv> loadJSONFromNetwork(String url) {

		// 用户网络操作
		Utils.printLog(TAG, "<<<<<<<<<<<<<" + url);

		// Runs on LoadChannelTvAsyncTask's background thread: the parser fetches and parses the
		// URL, and its collected entries are returned.
		ChannerlTvJsonParser tvJsonParser = new ChannerlTvJsonParser();
		tvJsonParser.parse(url, this);

		return tvJsonParser.getmTvs();
	}

	/**
	 * 从网络加载url返回的字符串
	 */
	public String loadStringFromNetwork(String url, String ua) {

		// A blocking request sent with the given user agent; it is called only from
		// ParsingWebVideoUrlAsyncTask's background thread.
		return ZbbUtils.requestStringFromServerByUa(url, this, ua);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.controller.listener.AdsMogoListener#getCustomEvemtPlatformAdapterClass
	 * (com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum)
	 */
	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum platform) {
		// 自定义广告平台
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.controller.listener.AdsMogoListener#onClickAd(java.lang.String
	 * )
	 */
	@Override
	public void onClickAd(String adType) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.controller.listener.AdsMogoListener#onCloseAd()
	 */
	@Override
	public boolean onCloseAd() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.controller.listener.AdsMogoListener#onCloseMogoDialog()
	 */
	@Override
	public void onCloseMogoDialog() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.controller.listener.AdsMogoListener#onFailedReceiveAd()
	 */
	@Override
	public void onFailedReceiveAd() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adsmogo.controller.listener.AdsMogoListener#onRealClickAd()
	 */
	@Override
	public void onRealClickAd() {
	}

	@Override
	public void onReceiveAd(ViewGroup adView, String adType) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.controller.listener.AdsMogoListener#onRequestAd(java.lang
	 * .String)
	 */
	@Override
	public void onRequestAd(String adType) {

	}

	@Override
	public int getTitleResourceId() {
		// Supplies the title resource that BaseListActivity asks for.
		return R.string.title_channel_detail;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onInterstitialClickAd
	 * (java.lang.String)
	 */
	@Override
	public void onInterstitialClickAd(String adType) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onInterstitialCloseAd
	 * (boolean)
	 */
	@Override
	public void onInterstitialCloseAd(boolean closed) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onInterstitialGetView
	 * ()
	 */
	@Override
	public View onInterstitialGetView() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onInterstitialRealClickAd
	 * (java.lang.String)
	 */
	@Override
	public void onInterstitialRealClickAd(String adType) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onShowInterstitialScreen
	 * (java.lang.String)
	 */
	@Override
	public void onShowInterstitialScreen(String adType) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onInterstitialClickCloseButton()
	 */
	@Override
	public boolean onInterstitialClickCloseButton() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adsmogo.interstitial.AdsMogoInterstitialListener#onInterstitialStaleDated
	 * (java.lang.String)
	 */
	@Override
	public boolean onInterstitialStaleDated(String adType) {

		return false;
	}

	@Override
	public void onInitFinish() {

	}

	@Override
	public void onVideoReward(String name, double count) {

	}

	/**
	 * Called by the ZbbUtils stream helpers once they have resolved a playable URL. The path and
	 * origin URL are passed as empty strings.
	 */
	@Override
	public void onRequestFinished(String videoUrl, String videoName) {

		dismissLoadingDialog();
		playLiveVideo(videoUrl, videoName, 0, "","");

	}

	@Override
	public void onRequestError() {
		// Only closes the loading dialog; no error is shown to the user.
		dismissLoadingDialog();

	}

	private class LoadChannelTvAsyncTask extends
			AsyncTask<String, Void, ArrayList<GameTv>> {

		@Override
		protected ArrayList<GameTv> doInBackground(String... params) {
			return loadJSONFromNetwork(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<GameTv> result) {

			// Assigned before the names are added, so adapter positions line up with tvList for
			// onItemClick. Names are appended to whatever the adapter already holds.
			tvList = result;

			for (GameTv gc : result) {
				Utils.printLog(TAG, gc.getName());
				mAdapter.add(gc.getName());
			}

			mAdapter.notifyDataSetChanged();

			mainView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			super.onPostExecute(result);
		}

	}

	/**
	 * 点击播放按钮时异步获取Url
	 */
	private class ParsingWebVideoUrlAsyncTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible on the UI thread.
		 */
		private int initPos = 0;

		private String pattern = "";

		private String vname = "";

		private String backupType = "";

		private String backupLink = "";

		/**
		 * Set when scraping yields nothing and the backup link is used instead.
		 */
		private boolean isBackup = false;

		private String ua = "";

		private String oriUrl = "";

		public ParsingWebVideoUrlAsyncTask(int initPos) {
			this.initPos = initPos;
		}

		@Override
		protected String doInBackground(String... params) {

			Utils.printLog(TAG, "<<<<<<<<<params[1]<<<<" + params.length);

			pattern = params[1];
			vname = params[2];

			backupType = params[3];

			backupLink = params[4];

			ua = params[5];

			oriUrl = params[6];

			String val = "";

			String content = loadStringFromNetwork(params[0], ua);

			// An empty pattern skips matching, so val stays empty and the backup link is used.
			if (!pattern.equals("")) {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(content);

				// Only the first match's group 1 is used, so the pattern needs a capturing group.
				// For example, "file=(\\w+)" on "a file=abc b" gives "abc".
				if (m.find()) {
					val = m.group(1);
					Utils.printLog(TAG, "<<<<<<<<<val<<<<" + val);
				}

			}

			// 没抓取到正确内容时使用备用地址
			if (val.equals("")) {
				val = backupLink;
				isBackup = true;
			}

			return val;
		}

		@Override
		protected void onPostExecute(String result) {
			// 得到具体地址直接播放
			super.onPostExecute(result);
			dismissLoadingDialog();

			// A scraped URL is always played. A backup target is routed by backupType ("video",
			// "webview" or "link"), and any other backup type does nothing after the dialog
			// closes.
			if (!isBackup) {
				playLiveVideo(result, vname, initPos, mPath, oriUrl);
			} else {

				Utils.printLog(TAG, "<<<<<<<<<backupType<<<<backupType==="
						+ backupType + "===" + result);
				if (backupType.equals("video"))
					playLiveVideo(result, vname, initPos, mPath,oriUrl);
				else if (backupType.equals("webview"))
					ZbbUtils.gotoInnerWebView(ChannelDetailActivity.this,
							result);
				else if (backupType.equals("link"))
					ZbbUtils.gotoOutterLink(ChannelDetailActivity.this,
							result);
			}

		}

	}

	/**
	 * Returns null on success or cancellation and an error text on failure. It writes to a .tmp
	 * file that onPostExecute renames, so a partial download never appears under the name
	 * installSopcastApk checks.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running during the download; the finally block
			// releases it on every return path.
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				Utils.printLog(TAG, "url>>>" + url);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// The error text becomes the result, which onPostExecute shows in a toast
					// instead of renaming the file.
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();
				// download the file
				input = connection.getInputStream();
				Utils.printLog(TAG,
						Environment.getExternalStorageDirectory()
								+ "/subo/SopCast.apk.tmp");
				output = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/subo/SopCast.apk.tmp");
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						// Returning null here cannot be mistaken for success, because a cancelled
						// task gets onCancelled rather than onPostExecute.
						return null;
					}
					// total is a long, so total * 100 cannot overflow int. For example, 1,048,576
					// of 4,194,304 bytes publishes 25.
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception, including a bad URL or an I/O failure, becomes the result string
				// shown to the user.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
				wl.release();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			// Progress values are percentages, so the maximum is fixed at 100.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result != null)
				Toast.makeText(context, "Download error: " + result,
						Toast.LENGTH_LONG).show();
			else {
				// After a complete download, the .tmp file takes the final name that
				// installSopcastApk looks for next time, and then the guide view is shown.
				new File(Environment.getExternalStorageDirectory() + "/subo/SopCast.apk.tmp")
						.renameTo(new File(Environment.getExternalStorageDirectory() + "/subo/SopCast.apk"));
				showGuideView();
			}
		};
	}

}
