// Stand-in for AdsMogo's banner view: an empty view that loads no ad and tells its listener so.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

import org.tortefen.sports.utils.Utils;

public class AdsMogoLayout extends FrameLayout {

	private static final String TAG = "AdsMogoLayout";

	private AdsMogoListener mListener;

	public AdsMogoLayout(Activity activity, String appKey) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Utils.printLog(TAG, "no ad service: no banner");
		if (mListener != null) {
			mListener.onInitFinish();
			mListener.onFailedReceiveAd();
		}
	}
}
