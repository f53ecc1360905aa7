// Stand-in for Umeng's UmengUpdateAgent: every check answers "no update" (UpdateStatus.No) on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.tortefen.sports.utils.Utils;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sUpdateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void update(Context context) {
		Utils.printLog(TAG, "update onlyWifi=" + sUpdateOnlyWifi + " autoPopup=" + sUpdateAutoPopup);
		final UmengUpdateListener listener = sUpdateListener;
		// Unlike Umeng's agent, this contacts no server, ignores the Wi-Fi and popup settings, and
		// always reports UpdateStatus.No.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(UpdateStatus.No, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle(updateInfo.version)
				.setMessage(updateInfo.updateLog).setPositiveButton(android.R.string.ok, null).show();
	}
}
