/*
 * Adds bonus points to a running total kept under "bonus" in the private "reward" preferences
 * file.
 */
package org.tortefen.sports.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Bonus points of a verified user, kept as a plain local count.
 */
public class RewardUtils {
	private static final String TAG = "RewardUtils";
	private static final String PREFS = "reward";
	private static final String KEY_BONUS = "bonus";

	public static void bonusForUser(Context context, int bonus) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A missing total starts at 0; a negative bonus lowers it, and int addition wraps on
		// overflow.
		int total = sp.getInt(KEY_BONUS, 0) + bonus;
		// commit writes synchronously and blocks until the value is stored.
		sp.edit().putInt(KEY_BONUS, total).commit();
		Utils.printLog(TAG, "bonusForUser " + bonus + " -> " + total);
	}
}
