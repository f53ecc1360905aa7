package org.tortefen.sports.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.GalleryActivity;
import org.tortefen.sports.GameDetailActivity;
import org.tortefen.sports.MainActivity;
import org.tortefen.sports.NewsDetailActivity;
import org.tortefen.sports.RecordingDetailActivity;
import org.tortefen.sports.VideoViewPlayingActivity;
import org.tortefen.sports.WebViewActivity;
import org.tortefen.sports.interfaces.OnRequestCallbackListener;
import org.tortefen.sports.interfaces.OnVideoPlayListener;
import org.tortefen.sports.models.RecommendColumn;
import org.tortefen.sports.models.Target;
import org.tortefen.sports.models.ZbbTouchEvent;
import org.tortefen.sports.parser.JSONParser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class ZbbUtils {
	private static final String TAG = "ZbbUtils";
	/** Preference keys of ZbbPreferenceActivity (res/xml/preferences.xml). */
	public static final String PREF_LOADING_THUMB_IMG = "loading_thumb_img";
	public static final String PREF_LOADING_SPORT_CATEGORY = "loading_sport_category";
	private static final String PREF_LAST_POP_AD_TIME = "last_pop_ad_time";
	/** Request code of the player started by playVideo. */
	public static final int REQUEST_PLAY_VIDEO = 3;
	private static final Map<String, String> LOG_TYPES = new HashMap<String, String>();

	static {
		LOG_TYPES.put("program", "p");
		LOG_TYPES.put("match", "p");
		LOG_TYPES.put("video", "v");
		LOG_TYPES.put("recording", "r");
		LOG_TYPES.put("news", "n");
		LOG_TYPES.put("image", "a");
		LOG_TYPES.put("album", "a");
	}

	public static String getCatLogoUrlByImgId(String imgId) {
		return Config.BASE_URL + "/img/cat/" + imgId + ".png";
	}

	/**
	 * "yyyy-MM-dd HH:mm[:ss]" becomes "MM-dd HH:mm"; any other text is returned as it is.
	 */
	public static String getFormatTimeString(String time) {
		try {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			Utils.printLog(TAG, "getFormatTimeString " + time);
			return time;
		}
	}

	/** Battery charge in percent (0-100); 50 when the system gives no battery state. */
	public static float getBatteryLevel(Context context) {
		Intent battery = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0)
			return 50.0f;
		return level * 100.0f / scale;
	}

	/** Counts under 10000 as they are, larger ones in 万 with one decimal: 12345 -> "1.2万". */
	public static String getDigDesc(int dig) {
		if (dig < 10000)
			return String.valueOf(dig);
		return String.format(Locale.CHINA, "%.1f万", dig / 10000.0f);
	}

	public static boolean isContainLogType(String type) {
		return LOG_TYPES.containsKey(type);
	}

	/** The log path segment of a target/touch type ("program"/"match" p, video v, recording r, news n, image/album a). */
	public static String getLogType(String type) {
		return LOG_TYPES.get(type);
	}

	/** The interstitial platform of this version. */
	public static String getPopAdType(Context context) {
		return "mogo";
	}

	/**
	 * True when pop ads are enabled in the init config, at least pop_ad_time_limit seconds have
	 * passed since the last one and a draw under pop_ad_rand percent hits; the time is then kept.
	 */
	public static boolean requestInterstitialAd(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (!sp.getBoolean("enable_pop_ad", false))
			return false;
		long now = System.currentTimeMillis();
		if (now - sp.getLong(PREF_LAST_POP_AD_TIME, 0) < sp.getInt("pop_ad_time_limit", 0) * 1000L)
			return false;
		if (new Random().nextInt(100) >= sp.getInt("pop_ad_rand", 0))
			return false;
		sp.edit().putLong(PREF_LAST_POP_AD_TIME, now).commit();
		return true;
	}

	public static boolean isLenovoDevice() {
		return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Thumbnails in lists (setting, on by default). */
	public static boolean isLoadingThumbImg(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_LOADING_THUMB_IMG, true);
	}

	/** Fetch the sport categories again on every visit instead of using the cached ones (setting, off by default). */
	public static boolean isLoadingSportCategory(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_LOADING_SPORT_CATEGORY, false);
	}

	/** The system's ANDROID_ID; when there is none, a random id kept in preferences. */
	public static String getUniqueDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0)
			return id;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		id = sp.getString("device_uuid", "");
		if (id.length() == 0) {
			id = java.util.UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_uuid", id).commit();
		}
		return id;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static void gotoInnerWebView(Context context, String url) {
		Intent it = new Intent(context, WebViewActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", "");
		context.startActivity(it);
	}

	public static void gotoOutterLink(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Plays a live stream in VideoViewPlayingActivity; its result comes back with request code 3. */
	public static void playVideo(Activity activity, String url, String name, Boolean isHW, String originUrl) {
		Intent in = new Intent(activity, VideoViewPlayingActivity.class);
		in.setData(Uri.parse(url));
		in.putExtra("video_name", name);
		in.putExtra("isHW", isHW.booleanValue());
		in.putExtra("is_live", true);
		in.putExtra("origin_url", originUrl == null ? "" : originUrl);
		activity.startActivityForResult(in, REQUEST_PLAY_VIDEO);
	}

	public static void playTtLiveStream(Context context, String link, String name, OnRequestCallbackListener listener) {
		requestStreamUrl(context, link, name, listener);
	}

	public static void playJsTvLiveStream(Context context, String link, String name, OnRequestCallbackListener listener) {
		requestStreamUrl(context, link, name, listener);
	}

	public static void playBaitvLiveStream(Context context, String link, String name, OnRequestCallbackListener listener) {
		requestStreamUrl(context, link, name, listener);
	}

	/**
	 * GETs the link off the main thread; its JSON answer carries the stream address in "url".
	 * The listener hears onRequestFinished(url, name), or onRequestError when there is none.
	 */
	private static void requestStreamUrl(final Context context, String link, final String name,
			final OnRequestCallbackListener listener) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					String body = requestStringFromServerByUa(params[0], context, "");
					return new JSONObject(body).optString("url", "");
				} catch (Exception e) {
					Utils.printLog(TAG, "requestStreamUrl " + e);
					return "";
				}
			}

			@Override
			protected void onPostExecute(String url) {
				if (url.length() > 0)
					listener.onRequestFinished(url, name);
				else
					listener.onRequestError();
			}
		}.execute(link);
	}

	/** The body of a GET (UTF-8), sent with the given user agent when it is not empty; "" on failure. */
	public static String requestStringFromServerByUa(String url, Context context, String ua) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (ua != null && ua.length() > 0)
				conn.setRequestProperty("User-Agent", ua);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.printLog(TAG, "HTTP " + conn.getResponseCode() + " " + url);
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Utils.printLog(TAG, "requestStringFromServerByUa " + e);
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Posts a comment on the item sid (a reply when replyId is not null), signed with the device id
	 * and md5. Returns {status, msg}; status 0 is a stored comment. Call it off the main thread.
	 */
	public static String[] postComment(Context context, String username, String content, String sid, String replyId) {
		String deviceId = getUniqueDeviceId(context);
		String md5str = md5(deviceId + "_" + username + "_" + content + "_" + Config.SALT);
		String url = Config.CREATE_POST_URL + "mid=" + deviceId + "&uname=" + EncodingUtil.encodeURIComponent(username)
				+ "&cnt=" + EncodingUtil.encodeURIComponent(content) + "&md5=" + md5str + "&sid="
				+ EncodingUtil.encodeURIComponent(sid) + (replyId == null ? "" : "&replyId=" + replyId);
		Utils.printLog(TAG, "post url " + url);
		JSONObject json = new JSONParser().getJSONFromUrl(url, context);
		if (json == null)
			return new String[] { "1", "网络貌似不给力哦" };
		try {
			return new String[] { String.valueOf(json.getInt("status")), json.getString("msg") };
		} catch (JSONException e) {
			return new String[] { "1", e.getMessage() };
		}
	}

	/** GETs the URL; true when the server answers HTTP 200. Call it off the main thread. */
	public static Boolean requestURIFromServer(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			Utils.printLog(TAG, "requestURIFromServer " + code + " " + url);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Utils.printLog(TAG, "requestURIFromServer " + e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Opens what a recommend column points at: video plays through the listener, the others open their screens. */
	public static void performRecommendColumnClick(RecommendColumn column, Activity activity,
			OnVideoPlayListener listener) {
		ZbbTouchEvent event = column.getTouchEvent();
		String type = event.getType();
		if (type.equals("video")) {
			listener.onVideoPlay(column);
		} else if (type.equals("match")) {
			activity.startActivityForResult(gameIntent(activity, GameDetailActivity.class,
					event.getDetailId(), event.getDetailSid(), column.getTitle()), MainActivity.REQUEST_RECOMMEND_GAME);
		} else if (type.equals("recording")) {
			activity.startActivity(gameIntent(activity, RecordingDetailActivity.class,
					event.getDetailId(), event.getDetailSid(), column.getTitle()));
		} else if (type.equals("news")) {
			activity.startActivity(new Intent(activity, NewsDetailActivity.class).putExtra("news_sid",
					event.getDetailSid()));
		} else if (type.equals("image")) {
			activity.startActivity(new Intent(activity, GalleryActivity.class)
					.putExtra("album_sid", event.getDetailSid()).putExtra("album_name", column.getTitle()));
		}
	}

	/** Opens what a recommend row points at, by its source: program, video, recording, news, album. */
	public static void performRecommendItemClick(Target target, Activity activity, String title,
			OnVideoPlayListener listener) {
		String source = target.getSource();
		if (source.equals("video")) {
			listener.onVideoPlay(target);
		} else if (source.equals("program")) {
			activity.startActivityForResult(gameIntent(activity, GameDetailActivity.class,
					target.getId(), target.getSid(), title), MainActivity.REQUEST_RECOMMEND_GAME);
		} else if (source.equals("recording")) {
			activity.startActivity(gameIntent(activity, RecordingDetailActivity.class, target.getId(),
					target.getSid(), title));
		} else if (source.equals("news")) {
			activity.startActivity(new Intent(activity, NewsDetailActivity.class).putExtra("news_sid",
					target.getSid()));
		} else if (source.equals("album")) {
			activity.startActivity(new Intent(activity, GalleryActivity.class)
					.putExtra("album_sid", target.getSid()).putExtra("album_name", title));
		}
	}

	private static Intent gameIntent(Activity activity, Class<?> cls, Integer id, String sid, String name) {
		Intent in = new Intent(activity, cls);
		in.putExtra("game_id", String.valueOf(id));
		in.putExtra("game_sid", sid);
		in.putExtra("game_name", name);
		return in;
	}
}
