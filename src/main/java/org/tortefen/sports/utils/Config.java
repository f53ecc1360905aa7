/*
 * Builds every server endpoint as a constant by appending a path to one base URL, so all requests
 * go to a single host. The base comes from the system property sports.base_url when it is set, and
 * from a built-in default otherwise. It is read once when the class loads, so changing the
 * property afterwards has no effect.
 */
package org.tortefen.sports.utils;

public class Config {
	public static final String BASE_URL = System.getProperty("sports.base_url", "http://api.tortefen.org");

	public static final String INIT_CONFIG_URL = BASE_URL + "/mobileApi/initConfig";
	/**
	 * Endpoints ending in "/", "=" or "?" expect the caller to append a segment or a query value,
	 * e.g. RECORDING_DETAIL_URL + sid.
	 */
	public static final String INIT_NAV_URL = BASE_URL + "/mobileApi/initNav/";
	public static final String NEW_NAV_URL = BASE_URL + "/mobileApi/newNav";

	public static final String CATEGORY_URL = BASE_URL + "/mobileApi/programs/category/";
	public static final String NEWER_PROGRAM_URL = BASE_URL + "/mobileApi/programs/action/newer/date/";
	public static final String VS_CATEGORY_URL = BASE_URL + "/mobileApi/vs/category/";
	public static final String VS_OLDER_PROGRAM_URL = BASE_URL + "/mobileApi/vs/action/older/date/";
	public static final String VS_NEWER_PROGRAM_URL = BASE_URL + "/mobileApi/vs/action/newer/date/";
	public static final String RECOMMEND_LIST_URL = BASE_URL + "/mobileApi/recommend";
	public static final String RECORDING_DETAIL_URL = BASE_URL + "/mobileApi/recordingDetail?sid=";

	public static final String PROGRAM_SUBSCRIBE_URL = BASE_URL + "/program/subscribe";
	public static final String PROGRAM_CANCELSUBSCRIBE_URL = BASE_URL + "/program/cancelSubscribe";
	public static final String PROGRAM_LIKE_URL = BASE_URL + "/program/dig?sid=";

	public static final String CHANNEL_URL = BASE_URL + "/mobileApi/channels";
	public static final String CHANNEL_TV_URL = BASE_URL + "/mobileApi/channelTvs?path=";

	/**
	 * Ends in "?" because ZbbUtils.postComment appends the whole query, starting with "mid=".
	 */
	public static final String CREATE_POST_URL = BASE_URL + "/post/createPostForMobile?";
	public static final String SUPPORT_COMM_URL = BASE_URL + "/post/support";
	/**
	 * Mixed into the MD5 signature of posted comments, so changing it changes every signature
	 * sent.
	 */
	public static final String SALT = "tortefen_sports_2014";

	public static final String LOG_URL = BASE_URL + "/log";

	public static final String SOPCAST_APK_URL = BASE_URL + "/download/SopCast.apk";
	public static final String ZBB_PLUGINS_URL = BASE_URL + "/download/zbb_plugins.zip";
}
