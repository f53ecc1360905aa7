/*
 * Gives list screens their title from getTitleResourceId and one loading dialog that they show and
 * dismiss around slow work.
 */
package org.tortefen.sports;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Base of the list screens: an ActionBarSherlock list activity titled by getTitleResourceId
 * (0: none), with a loading dialog for slow requests.
 */
public abstract class BaseListActivity extends SherlockListActivity {
	private static final String TAG = "BaseListActivity";

	private ProgressDialog mLoadingDialog;

	public abstract int getTitleResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getTitleResourceId() != 0) {
			setTitle(getTitleResourceId());
		}
	}

	protected void showLoadingDialog(String msg) {
		// The dialog is built once and reused, so later calls only change its message. Back can
		// cancel it.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setIndeterminate(true);
			mLoadingDialog.setCancelable(true);
		}
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not left attached to a
		// destroyed activity.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
