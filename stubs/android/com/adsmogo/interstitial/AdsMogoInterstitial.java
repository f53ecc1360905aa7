// Stand-in for AdsMogo's interstitial: holds its activity and listener, shows no ad.
package com.adsmogo.interstitial;

import android.app.Activity;

import org.tortefen.sports.utils.Utils;

public class AdsMogoInterstitial {

	private static final String TAG = "AdsMogoInterstitial";

	private Activity mActivity;
	private AdsMogoInterstitialListener mListener;

	AdsMogoInterstitial(Activity activity) {
		mActivity = activity;
	}

	public void changeCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		mListener = listener;
	}

	/**
	 * Ignores isWait, calls none of the listener's methods and only logs, where AdsMogo would show
	 * an interstitial ad; mActivity must already be set by setInitActivity.
	 */
	public void interstitialShow(boolean isWait) {
		Utils.printLog(TAG, "no ad service: no interstitial in " + mActivity.getClass().getSimpleName()
				+ ", listener " + mListener);
	}
}
