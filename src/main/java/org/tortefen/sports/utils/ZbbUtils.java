package org.tortefen.sports.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ZbbUtils {
	private static final String TAG = "ZbbUtils";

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
}
