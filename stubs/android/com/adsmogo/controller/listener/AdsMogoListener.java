// Stand-in for AdsMogo's banner listener.
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;

public interface AdsMogoListener {

	Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum platform);

	void onClickAd(String adType);

	boolean onCloseAd();

	void onCloseMogoDialog();

	void onFailedReceiveAd();

	void onRealClickAd();

	void onReceiveAd(ViewGroup adView, String adType);

	void onRequestAd(String adType);

	void onInitFinish();
}
