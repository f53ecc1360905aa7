/*
 * Shows a full-screen splash screen at launch, reports device details to a config endpoint in the
 * background, and after a fixed delay moves on to MainActivity or WizardActivity. onCreate calls
 * loginCheck, which records whether the app version changed, starts InitMenuNavAsyncTask to fetch
 * the JSON config, schedules the polling task that may reveal a cached splash image, and posts the
 * delayed navigation runnable. The fetched JSON is written into default SharedPreferences. When it
 * advertises a newer splash version, DownloadSplashImageTask saves the image to tmp_splash.jpg,
 * copies it to splash.jpg, and stores the version and link for later launches. The handler and the
 * isSplashUpdate flag are shared by the polling task, the download task and the navigation
 * runnables.
 */
package org.tortefen.sports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.providers.downloads.DownloadService;
import org.tortefen.sports.models.GameCategory;
import org.tortefen.sports.parser.JSONParser;
import org.tortefen.sports.utils.AndroidUtils;
import org.tortefen.sports.utils.Config;
import org.tortefen.sports.utils.Connectivity;
import org.tortefen.sports.utils.EncodingUtil;
import org.tortefen.sports.utils.RewardUtils;
import org.tortefen.sports.utils.Utils;
import org.tortefen.sports.utils.ZbbUtils;

public class WelcomeActivity extends BaseActivity {
	protected final String TAG = WelcomeActivity.class.getSimpleName(); 
	
	/**
	 * Keys read from the config JSON. TAG_ENABLE, TAG_LINK, TAG_VERSION and TAG_URL are looked up
	 * inside the splashImg object, and TAG_NAME, TAG_PATH, TAG_ENAME and TAG_IMG inside each
	 * sportFilter entry.
	 */
	private static final String TAG_ENABLE = "enable";
	private static final String TAG_LINK = "link";
	private static final String TAG_IMG = "img";
	private static final String TAG_VERSION = "version";
	private static final String TAG_URL = "url";
	private static final String TAG_SPLASHIMG = "splashImg";
	private static final String TAG_AD_DELAY = "adDelay";
	private static final String TAG_SOPCAST_URL = "sopcastUrl";
	
	private static final String TAG_PLUGIN_URL = "pluginUrl";
	private static final String TAG_PLUGIN_VERSION = "pluginVer";
	
	
	private static final String TAG_NAME = "name";
	private static final String TAG_PATH = "path";
	private static final String TAG_ENAME = "ename";
	private static final String TAG_ENABLE_TV = "enableTv";
	private static final String TAG_ENABLE_WORLD_CUP = "enableWorldCup";
	private static final String TAG_SPORT_FILTER = "sportFilter";
	
	private static final String TAG_ENABLE_DUOMENG_AD = "enableDuomeng";
	private static final String TAG_ENABLE_CHINA_AD = "enableAdChina";
	private static final String TAG_DOMO_VIDEO_COUNT = "domoVideoCounter";
	private static final String TAG_ENABLE_POP_AD = "enablePopAd";
	private static final String TAG_POP_AD_RAND ="popAdRand";
	private static final String TAG_POP_AD_TIME_LIMIT = "popAdTimeLimit";
	private static final String TAG_ENABLE_DUOMENG_VIDEO_AD = "enableVideoDuomeng";
	
	public static final String ZBB_PUSHSERVICE = "zbb_push";
	
	/**
	 * Set by loginCheck when the installed versionName differs from the stored latest_version, and
	 * passed on as the is_update extra.
	 */
	boolean isUpdate = false;
    private boolean enableTv = true;
    /**
     * Set to false while DownloadSplashImageTask runs, so that the polling task stops instead of
     * showing a splash.jpg that is about to be replaced. It goes back to true only after
     * onPostExecute handles a successful download.
     */
    private boolean isSplashUpdate = true;
    
    private String sopCastUrl = Config.SOPCAST_APK_URL;
    private String pluginUrl = Config.ZBB_PLUGINS_URL;
    
    /**
     * Remaining one-second polls for splash.jpg. Each miss decrements it, and the poll stops once
     * it reaches 0.
     */
    public int adCounter = 3;
    
    
    private int adDelay;
    private int domoVideoCount;
    
    private ImageView logoView;
    private Handler handler = new Handler();
    /**
     * Polls once a second for the cached splash image and fades it in once found. It reposts
     * itself only when the image is missing, so rendering ends the polling. A false splash_enable
     * or isSplashUpdate also ends it for good, because nothing posts it again. Starting from
     * adCounter 3 with no image, it runs about 1, 2, 3 and 4 seconds after loginCheck, and the
     * fourth run sees 0 and stops.
     */
    private Runnable task = new Runnable() {

		@Override
		public void run() {
			Utils.printLog(TAG, "adCounter >> " + adCounter);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
	    	Boolean splashEnable = sp.getBoolean("splash_enable", false);
	    	Utils.printLog(TAG, "splashEnable >> " + splashEnable);
	    	Utils.printLog(TAG, "isAdImageExist() >> " + isAdImageExist());
	    	if (splashEnable && adCounter > 0 && isSplashUpdate) {
		    	if (isAdImageExist()) {
		    		renderAdImageView();
		    	} else {
		    		adCounter--;
		    		handler.postDelayed(task, 1000);
		    	}
		    }
		}
    };
    
    /**
     * Opens the stored splash_link in WebViewActivity only when the splash is enabled and a
     * finished download has saved a non-empty link; otherwise a tap does nothing.
     */
    private View.OnClickListener onAdViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
			Boolean splashEnable = settings.getBoolean("splash_enable", false);
			String splashLink = settings.getString("splash_link", "");
			if (splashEnable && !splashLink.equals("")) {
				// Cancels the timed jump to MainActivity or WizardActivity so it cannot fire while
				// the web page is open. onActivityResult with request code 1 opens MainActivity
				// instead.
				handler.removeCallbacks(gotoMainTask);
				handler.removeCallbacks(gotoWizardTask);
				Intent it = new Intent(WelcomeActivity.this, WebViewActivity.class);
				it.putExtra("url", splashLink);
				it.putExtra("title", "");
				startActivityForResult(it, 1);
			}
		}
    };
    
    /**
     * Opens MainActivity with the is_update extra and closes the splash. The fade transition
     * applies only when the parsed Build.VERSION.SDK string is at least ECLAIR. It is scheduled by
     * gotoMainActivity and cancelled if the user opens the splash link.
     */
    private Runnable gotoMainTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.putExtra("is_update", isUpdate);
			intent.setClass(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR){
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
			finish();
		}
    };
    
    /**
     * Same jump as gotoMainTask but to WizardActivity, without the fade transition. It is posted
     * by gotoWizardActivity.
     */
    private Runnable gotoWizardTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.putExtra("is_update", isUpdate);
			intent.setClass(WelcomeActivity.this, WizardActivity.class);
			startActivity(intent);
			finish();
		}
    };
    
    private boolean enableWorldCup = false;
    /**
     * Appended to on every call to loadSideMenuNavJsonFromUrl and never cleared here.
     */
    private List<GameCategory> sportFilter = new ArrayList<GameCategory>();
    /**
     * Stays 0 unless the config has pluginVer, and is saved as zbb_plugin_ver alongside the plugin
     * URL.
     */
    private int pluginVer = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call precedes
		// setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Activity was relaunched from history/launcher while already running
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		    return;
		}
		
		
		// dbHandler must be ready before loginCheck, which queries it; onDestroy closes it.
		initDbHandler();
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.layout_ad_splash);
		logoView = (ImageView) findViewById(R.id.adimg);
		// Kept hidden until renderAdImageView finds splash.jpg.
		logoView.setVisibility(View.INVISIBLE);
		logoView.setOnClickListener(onAdViewClickListener);
        JPushInterface.setDebugMode(true); 
        JPushInterface.init(this);
		
		startDownloadService();
		
		Utils.printLog(TAG, "loginCheck");
		loginCheck();
	}
	
	/**
	 * Checks only the final splash.jpg in internal storage, never tmp_splash.jpg, so a download
	 * still in progress does not count.
	 */
	protected boolean isAdImageExist(){
		File filesDir = getFilesDir();
		File imgFile = new File(filesDir,"splash.jpg");
		
		if(imgFile.exists())
			return true;
		else
			return false;
	}
	
	/**
	 * Decodes splash.jpg and fades it in over 1000 ms with a decelerating curve. The AnimationSet
	 * is built with shareInterpolator false, so the fade keeps its own interpolator.
	 */
	protected void renderAdImageView() {
    	File filesDir = getFilesDir();
		File imgFile = new File(filesDir,"splash.jpg");
		if(imgFile.exists()) {
			Bitmap loading = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			logoView.setImageBitmap(loading);
			logoView.setVisibility(View.VISIBLE);
    		AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f );
    		fadein.setInterpolator(new DecelerateInterpolator());
    		fadein.setDuration(1000);

    		AnimationSet animation = new AnimationSet(false);
    		animation.addAnimation(fadein);
    		
    		logoView.setAnimation(animation);
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the polling task and any pending navigation runnable, so neither fires after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(dbHandler != null)
			dbHandler.close();
	}
	
	
    private void startDownloadService(){
    	Intent intent = new Intent();
    	intent.setClass(this, DownloadService.class);
    	startService(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Utils.printLog(TAG, "requestCode >>" + requestCode);
		Utils.printLog(TAG, "resultCode >>" + resultCode);
		// Request code 1 comes only from the splash click listener. Whatever the result code,
		// returning from the web page goes straight to MainActivity, because the timed jump was
		// cancelled when the page opened.
		if (requestCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("is_update", isUpdate);
			intent.setClass(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR){
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
			finish();
		}
	}
	
    /**
     * Runs once from onCreate. It decides isUpdate, fires the config request and schedules the
     * splash polling and the navigation, all without waiting for the network result.
     */
    public void loginCheck() {
    	Utils.printLog(TAG, "loginCheck");
    	String curVersion = "";
    	
    	Utils.printLog(TAG, "dbHandler.isSideMenuEmpty() " + dbHandler.isSideMenuEmpty());
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
    	String latestVersion = settings.getString("latest_version", "");
    	// If the package lookup fails, curVersion stays empty and that empty string is what gets
    	// stored and reported.
    	try {
			curVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
    	// For example, a stored "1.2" with an installed "1.3" sets isUpdate and stores "1.3". On a
    	// first launch the stored value is "", so an update is always reported.
    	if (!latestVersion.equals(curVersion) || latestVersion.equals("")) {
    		isUpdate = true;
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString("latest_version", curVersion);
    		editor.commit();
    	}
    	
    	if(Application.verified){
    		Utils.printLog(TAG, "RewardUtils");
			RewardUtils.bonusForUser(WelcomeActivity.this, 1);
		}
    	
    	// Only the model name is URL-encoded before it goes into the query string; the other
    	// values are inserted as they are.
    	String model =  EncodingUtil.encodeURIComponent(Build.MODEL);
    	String version = Build.VERSION.RELEASE;
    	
    	DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	int width = dm.widthPixels; // 屏幕宽（像素，如：320px）
    	int height = dm.heightPixels; // 屏幕高（像素，如：480px）
    	// Gives "type_subtype" from the active NetworkInfo, or an empty string when there is no
    	// connected network.
    	String networktype = getNetworkType(this);
    	String deviceId = ZbbUtils.getUniqueDeviceId(this);
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	String bdUserId = sp.getString("bd_user_id", "");
    	
    	
    	// 获取wizardMode
    	Boolean wizardMode = sp.getBoolean("wizard_mode", true);
    	Utils.printLog(TAG, "wizardMode >> " + wizardMode);
    	
    	Utils.printLog(TAG, "InitMenuNavAsyncTask");
    	// The config fetch runs in the background and does not gate navigation. Depending on
    	// timing, the polling task may read a splash_enable value from this fetch or from an
    	// earlier launch.
    	new InitMenuNavAsyncTask().execute(Config.INIT_CONFIG_URL 
    			+ "?device_model=" + model 
    			+ "&sys_version=" + version 
    			+ "&network_type=" + networktype 
    			+ "&app_version=" + curVersion
    			+ "&devide_id=" + deviceId
    			+ "&bd_user_id=" + bdUserId 
    			+ "&resol_width=" + width
    			+ "&resol_height=" + height);
    	handler.postDelayed(task, 1000);
    	Utils.printLog(TAG, "isAdImageExist() >> " + isAdImageExist());
		// Picks the delay. With a cached image, MainActivity opens after 4 seconds, which leaves
		// time for the fade-in. Without one it opens after 3 seconds. In wizard mode on Honeycomb
		// or later, WizardActivity always opens after 4 seconds.
		if (isAdImageExist()) {
			if (wizardMode) {
				if (AndroidUtils.hasHoneycomb()) {
					gotoWizardActivity();
				} else {
					gotoMainActivity(4, isUpdate);
				}
			} else {
				gotoMainActivity(4, isUpdate);
			}
			
		} else {
			if (wizardMode) {
				if (AndroidUtils.hasHoneycomb()) {
					gotoWizardActivity();
				} else {
					gotoMainActivity(3, isUpdate);
				}
			} else {
				gotoMainActivity(3, isUpdate);
			}
			
		}
    }
    
    /**
     * Connectivity.getNetworkInfo may return null, which is treated like a disconnected network.
     */
    private String getNetworkType(Context context) {
    	NetworkInfo info  = Connectivity.getNetworkInfo(context);
    	if (info != null && info.isConnected()) {
    		return info.getType() + "_" +info.getSubtype();
    	}
    	return "";
    }
    
    /**
     * Empties the side-menu rows held by dbHandler, then collects the nine menu string resource
     * ids into a local list.
     */
    private void clearSideMenuNav() {
    	dbHandler.clearSideMenuNav();
    	Integer[] mobileArray = {R.string.menu_game, R.string.menu_tv,
    			R.string.menu_download, R.string.menu_favor, 
					R.string.menu_msg, R.string.menu_settings, R.string.menu_fb, R.string.menu_ad, R.string.menu_quit};

    	List<Integer> sideMenuList = new ArrayList<Integer>();
    	for (int i = 0; i < mobileArray.length; i++) {
    		sideMenuList.add(mobileArray[i]);
		}
    }
    
    /**
     * The adCounter parameter shadows the field and only sets the delay, for example 4 gives 4000
     * ms. gotoMainTask reads the isUpdate field when it runs.
     */
    private void gotoMainActivity(int adCounter, final boolean isUpdate) {
		handler.postDelayed(gotoMainTask, adCounter * 1000);
    }
    
    private void gotoWizardActivity() {
		// Fixed 4000 ms delay, whatever the splash state.
		handler.postDelayed(gotoWizardTask, 1 * 4000);
    }
    
    
    
    /**
     * Runs on InitMenuNavAsyncTask's worker thread and returns true in every case, including a
     * null response or a parse error. Required keys such as enableTv, enableDuomeng, enablePopAd,
     * popAdRand, sopcastUrl and splashImg make getBoolean, getInt, getString or getJSONObject
     * throw JSONException when they are missing. That exception is caught below, so nothing is
     * committed if a key is missing before the first commit.
     */
    public Boolean loadSideMenuNavJsonFromUrl(String url) {
    	Utils.printLog(TAG, "loadSideMenuNavJsonFromUrl");
    	JSONParser jp = new JSONParser();
	    JSONObject jo = jp.getJSONFromUrl(url, this);
	    try {
	    	if (jo != null) {
	    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
	    		
	    		SharedPreferences.Editor editor = settings.edit();
	    		enableTv = jo.getBoolean(TAG_ENABLE_TV);
	    		
	    		if (jo.has(TAG_ENABLE_WORLD_CUP)) {
	    			enableWorldCup = jo.getBoolean(TAG_ENABLE_WORLD_CUP);
	    		}
	    		
	    		if (jo.has(TAG_SPORT_FILTER)) {
	    			JSONArray sportFilterArray = jo.getJSONArray(TAG_SPORT_FILTER);
		    		for (int i=0; i< sportFilterArray.length(); i++) {
		    			JSONObject sportFilterJO = sportFilterArray.getJSONObject(i);
		    			// Each sportFilter entry must carry name, path, ename and img; a missing
		    			// one aborts the whole parse.
		    			sportFilter.add(new GameCategory(sportFilterJO.getString(TAG_NAME), sportFilterJO.getString(TAG_PATH),
		    					sportFilterJO.getString(TAG_ENAME), sportFilterJO.getString(TAG_IMG), null));
					}
	    		}
	    		
	    		if (jo.has(TAG_AD_DELAY)) {
	    			adDelay = jo.getInt(TAG_AD_DELAY);
	    		}
	    		
	    		Utils.printLog(TAG, "jo.has(TAG_DOMO_VIDEO_COUNT) >>" + jo.has(TAG_DOMO_VIDEO_COUNT));
	    		
	    		
	    		// Defaults to 5 when the server omits the key.
	    		if (jo.has(TAG_DOMO_VIDEO_COUNT)) {
	    			domoVideoCount = jo.getInt(TAG_DOMO_VIDEO_COUNT);
	    		} else {
	    			domoVideoCount = 5;
	    		}
	    		
	    		Utils.printLog(TAG, "enableTv " + enableTv);
	    		boolean enableDuomeng = jo.getBoolean(TAG_ENABLE_DUOMENG_AD);
	    		boolean enableAdChina = jo.getBoolean(TAG_ENABLE_CHINA_AD);
	    		
	    		boolean enableDuomengVideo = false;
	    	
	    		boolean enablePopAd = jo.getBoolean(TAG_ENABLE_POP_AD);
	    		int popAdRand = jo.getInt(TAG_POP_AD_RAND);
	    		int popAdTimeLimit = jo.getInt(TAG_POP_AD_TIME_LIMIT);
	    		
	    		if (jo.has(TAG_ENABLE_DUOMENG_VIDEO_AD)) {
	    			enableDuomengVideo = jo.getBoolean(TAG_ENABLE_DUOMENG_VIDEO_AD);
	    		}
	    		
	    		editor.putBoolean("enable_duomeng", enableDuomeng);
	    		editor.putBoolean("enable_tv", enableTv);
	    		editor.putBoolean("enable_world_cup", enableWorldCup);
	    		editor.putBoolean("enable_adchina", enableAdChina);
	    		editor.putBoolean("enable_pop_ad", enablePopAd);
	    		editor.putBoolean("enable_duomeng_video_ad", enableDuomengVideo);
	    		// Stored under the JSON key name itself, unlike the snake_case preference keys
	    		// around it.
	    		editor.putInt(TAG_DOMO_VIDEO_COUNT, domoVideoCount);
	    		editor.putInt("ad_delay", adDelay);
	    		editor.putInt("pop_ad_rand", popAdRand);
	    		editor.putInt("pop_ad_time_limit", popAdTimeLimit);
	    		
	    		sopCastUrl = jo.getString(TAG_SOPCAST_URL);
	    		if (jo.has(TAG_PLUGIN_URL)) {
	    			pluginUrl = jo.getString(TAG_PLUGIN_URL);
	    		}
	    		
	    		if (jo.has(TAG_PLUGIN_VERSION)) {
	    			pluginVer = jo.getInt(TAG_PLUGIN_VERSION);
	    		}
	    		
	    		JSONObject splashImgJo = jo.getJSONObject(TAG_SPLASHIMG);
	    		String splashImgUrl = splashImgJo.getString(TAG_URL);
	    		int curSplashVersion = splashImgJo.getInt(TAG_VERSION);
	    		boolean splashEnable = splashImgJo.getBoolean(TAG_ENABLE);
	    		String splashLink = splashImgJo.getString(TAG_LINK);
	    		
	    		editor.putBoolean("splash_enable", splashEnable);
	    		// First commit: every value put above, including splash_enable, is saved only if
	    		// all required keys up to this point parsed.
	    		editor.commit();
	    		
	    		int splashVersion = settings.getInt("splash_version", 0);
	    		Utils.printLog(TAG, "curSplashVersion >> " + curSplashVersion);
	    		// For example, a stored version of 2 and a server version of 3 triggers a
	    		// download. The default of 0 means any positive version downloads on the first
	    		// run.
	    		if (curSplashVersion > splashVersion) {
	    			// Downloads only on a fast connection. Otherwise splash_version stays
	    			// unchanged, so a later launch retries.
	    			downloadSplashImage(splashImgUrl, splashLink, curSplashVersion);
	    		}
	    		// An empty value from the server leaves the previously stored URL in place.
	    		// pluginUrl starts from the Config default when the key is absent.
	    		if (!sopCastUrl.equals("")) {
	    			editor.putString("sop_cast_url", sopCastUrl);
		    		editor.commit();
	    		}
	    		
	    		if (!pluginUrl.equals("")) {
	    			editor.putString("zbb_plugin_url", pluginUrl);
	    			editor.putInt("zbb_plugin_ver", pluginVer);
	    			editor.commit();
	    		}
	    	}
	    		
	    		
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
		return true;
	}
    
	private void downloadSplashImage(String url, String splashLink, int splashVer) {
    	if (Connectivity.isConnectedFast(this)) {
    		new DownloadSplashImageTask(this, splashVer, splashLink).execute(url);
        }
    }
	

	
	/**
	 * Performs the config fetch off the main thread; onPostExecute does nothing with the result.
	 */
	private class InitMenuNavAsyncTask extends AsyncTask<String, Void, Boolean> {
		
	   @Override
	   protected Boolean doInBackground(String... urls) {
		   Utils.printLog(TAG, "doInBackground >>" + urls[0]);
		   return loadSideMenuNavJsonFromUrl(urls[0]);
	   }
		
	   @Override
	   protected void onPostExecute(Boolean result) {
		   super.onPostExecute(result);
	   }
		
	}
	
	/**
	 * Downloads into tmp_splash.jpg and copies it over splash.jpg only after success, so a failed
	 * or interrupted transfer leaves the current splash image intact.
	 */
	private class DownloadSplashImageTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private int splashVer;
		private String splashLink;
		
		
	   public DownloadSplashImageTask(Context context, int splashVer, String splashLink) {
		   this.context = context;
		   this.splashVer = splashVer;
		   this.splashLink = splashLink;
	   }
	   
	   @Override
	   protected void onPreExecute() {
	   	super.onPreExecute();
	   	// Stops the polling task from showing the old image until onPostExecute runs.
	   	isSplashUpdate = false;
	   }

	   @Override
	   protected String doInBackground(String... sUrl) {
		   InputStream input = null;
	       OutputStream output = null;
	       try {
	    	   Utils.printLog(TAG, "download Url<>>>>>>" + sUrl[0]);
	           
		   	   URL url = new URL(sUrl[0]);
		   	   // This connection only supplies the content length; url.openStream below opens a
		   	   // separate connection for the data.
		   	   URLConnection connection = url.openConnection();
		   	   connection.connect();
		   	   int fileLength = connection.getContentLength();
		   	   input = new BufferedInputStream(url.openStream());
		   	   File path = context.getFilesDir();
		       String fileName = "tmp_splash.jpg";
		       File storage = new File(path, fileName);
		       if (!path.exists()) {
		    	   path.mkdirs();
		       }
		       Utils.printLog(TAG, "file pos<>>>>>>" + storage);
		       output = new FileOutputStream(storage);
		        
			   byte data[] = new byte[1024];
			   long total = 0;
			   int count;
			   while ((count = input.read(data)) != -1) {
				   total += count;
				   // Percent done so far, for example 51200 of 102400 bytes gives 50.
				   publishProgress((int) (total * 100 / fileLength));
				   output.write(data, 0, count);
			   }
	           output.flush();    
	           output.close();
	           input.close();
			
           } catch (Exception e) {
               e.printStackTrace();
               IOUtils.closeQuietly(output);
               IOUtils.closeQuietly(input);
               return e.toString();
           }
	       
	       return null;
	   }
	
	   
	    @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed download leaves splash.jpg and splash_version as they were, so the next
			// launch tries again.
			if (result != null) {
				return;
			}
			// The copy replaces splash.jpg from the completed temporary file.
			File sourceFile = new File(context.getFilesDir(), "tmp_splash.jpg");
			File destFile = new File(context.getFilesDir(), "splash.jpg");
			Utils.printLog(TAG, "sourceFile.exists() >> " + sourceFile.exists());
			if(sourceFile.exists()){
		        try {
					FileUtils.copyFile(sourceFile, destFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this);
			SharedPreferences.Editor editor = sp.edit();
			// Recording the version here means the next config fetch compares against it. The link
			// is what the click listener opens.
			editor.putInt("splash_version", this.splashVer);
			editor.putString("splash_link", this.splashLink);
			editor.commit();
			isSplashUpdate = true;
		}
	}

	@Override
	public int getTitleResourceId() {
		return R.string.title_welcome;
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so that JPush is told when this screen comes to the foreground and
        // goes to the background.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
