// Stand-in for GDT's native ad loader: no ad service, so every load reports a failure to its listener.
package com.qq.e.gdtnativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.tortefen.sports.utils.Utils;

public class GDTNativeAd {

	private static final String TAG = "GDTNativeAd";

	private static final int ERROR_NO_AD = 501;

	public interface GDTNativeAdListener {

		void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs);

		void onGDTNativeAdFail(int errorCode);

		void onGDTNativeAdDataSetChanged(GDTNativeAdDataRef adData);
	}

	private final String mPositionId;
	private final GDTNativeAdListener mListener;

	public GDTNativeAd(Context context, String appId, String positionId, GDTNativeAdListener listener) {
		mPositionId = positionId;
		mListener = listener;
	}

	public void loadAd(int count) {
		Utils.printLog(TAG, "loadAd " + count + " for " + mPositionId + ": no ad service");
		// Unlike GDT's loader, this makes no ad request and posts the same failure code for every
		// load.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onGDTNativeAdFail(ERROR_NO_AD);
			}
		});
	}
}
