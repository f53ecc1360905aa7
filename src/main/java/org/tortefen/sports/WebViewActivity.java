/*
 * Loads one page in a WebView with JavaScript on. A WebViewClient keeps every link inside the
 * view, and a WebChromeClient drives the progress bar and, only when no title extra was given, the
 * action bar title. The back key steps back through the view's history before it leaves the
 * screen.
 */
package org.tortefen.sports;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;

import org.tortefen.sports.utils.Utils;

/**
 * Shows the page of the extra "url" in the app, titled by the extra "title" or, when that is
 * empty, by the page's own title. Links open in place; back goes back through the pages.
 */
public class WebViewActivity extends BaseActivity {
	private static final String TAG = "WebViewActivity";

	private WebView mWebView;
	private ProgressBar mProgress;
	/**
	 * Set once in onCreate; while true, page titles never replace the given title.
	 */
	private boolean mHasTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		Utils.printLog(TAG, "url " + url);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		mHasTitle = !TextUtils.isEmpty(title);
		if (mHasTitle) {
			actionbar.setTitle(title);
		}

		mProgress = (ProgressBar) findViewById(R.id.web_progress);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in this view and returning true keeps navigation here instead of handing
				// the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mProgress.setProgress(progress);
				// The bar is hidden once loading reaches 100.
				mProgress.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (!mHasTitle && !TextUtils.isEmpty(pageTitle)) {
					getSupportActionBar().setTitle(pageTitle);
				}
			}
		});
		// With an empty url the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen only when the view has no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity goes.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public int getTitleResourceId() {
		return R.string.app_name;
	}
}
