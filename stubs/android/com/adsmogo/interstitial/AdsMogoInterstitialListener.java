// Stand-in for AdsMogo's interstitial listener.
package com.adsmogo.interstitial;

import android.view.View;

public interface AdsMogoInterstitialListener {

	void onInterstitialClickAd(String adType);

	void onInterstitialCloseAd(boolean closed);

	View onInterstitialGetView();

	void onInterstitialRealClickAd(String adType);

	void onShowInterstitialScreen(String adType);

	boolean onInterstitialClickCloseButton();

	boolean onInterstitialStaleDated(String adType);

	void onVideoReward(String name, double count);
}
