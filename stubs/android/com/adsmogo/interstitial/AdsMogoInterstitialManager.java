// Stand-in for AdsMogo's interstitial manager: one default interstitial, created by setInitActivity.
package com.adsmogo.interstitial;

import android.app.Activity;

public class AdsMogoInterstitialManager {

	private static final AdsMogoInterstitialManager sInstance = new AdsMogoInterstitialManager();

	private AdsMogoInterstitial mDefault;

	public static AdsMogoInterstitialManager shareInstance() {
		return sInstance;
	}

	public static void setInitActivity(Activity activity) {
		if (sInstance.mDefault == null) {
			sInstance.mDefault = new AdsMogoInterstitial(activity);
		} else {
			sInstance.mDefault.changeCurrentActivity(activity);
		}
	}

	public boolean containDefaultInterstitia() {
		return mDefault != null;
	}

	public AdsMogoInterstitial defaultInterstitial() {
		return mDefault;
	}
}
