/*
 * Shows one web page in a WebView, with a full-screen progress bar while each page loads. The
 * start URL is the default mWebUrl, or the value from the three-argument constructor or
 * setmWebUrl, which must be set before onActivityCreated loads it. Link taps are routed by the
 * text after the last "##", and refreshWebView reloads the current page.
 */
package org.tortefen.sports.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.tortefen.sports.R;
import org.tortefen.sports.WebViewActivity;
import org.tortefen.sports.utils.Utils;

public class WebviewFragment extends Fragment {

	private static final String TAG = "WebviewFragment";

	private Activity pActivity;
	private WebView mWebView;
	private String mWebUrl ="http://m.livesports.example";
	private String mPath = "";
	private String mDesc = "";

	private ProgressBar fullScreenLoading;

	public WebviewFragment() {
	}

	public WebviewFragment(String sPath) {
		mPath = sPath;
	}

	public WebviewFragment(String sPath, String mDesc) {
		mPath = sPath;
		this.mDesc = mDesc;
	}

	/**
	 * Only navUrl is kept; it replaces the default start URL.
	 */
	public WebviewFragment(String sPath, String navKeywordDesc, String navUrl) {
		mWebUrl = navUrl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The WebViewClient must be set before loadUrl below, so the first load already shows the
		// progress bar.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The WebView is hidden while loading and comes back in onPageFinished.
				fullScreenLoading.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				fullScreenLoading.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Uses the attached activity from onAttach as the toast context.
				Toast.makeText(pActivity, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
			
			// The text after the last "##" in the url selects how the link opens
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String type = url.substring(url.lastIndexOf("##") + 2);
				Utils.printLog(TAG, "url length  " + url.length());
				Utils.printLog(TAG, "utype  " + type);
				if (type.equals("blank")) {
					// "blank" hands the link to any app that handles ACTION_VIEW for it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else if (type.equals("inner")) {
					view.loadUrl(url);
				} else {
					Intent it = new Intent(getActivity(), WebViewActivity.class);
					it.putExtra("url", url);
					it.putExtra("title", "");
					startActivity(it);
				}
				// Each branch has already handled the URL, so the WebView must not load it itself.
				return true;
			}
		});
		mWebView.loadUrl(mWebUrl);
	}

	@Override
	public void onAttach(Activity activity) {
		pActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, null);

		mWebView = (WebView) view.findViewById(R.id.webView);

		fullScreenLoading = (ProgressBar) view
				.findViewById(R.id.fullscreen_loading);

		return view;
	}

	public String getmWebUrl() {
		return mWebUrl;
	}

	public void setmWebUrl(String mWebUrl) {
		this.mWebUrl = mWebUrl;
	}
	
	/**
	 * Does nothing before onCreateView has set mWebView.
	 */
	public void refreshWebView(){
		Utils.printLog(TAG, "mWebView != null  "+(mWebView != null));
		if (mWebView != null) {
			Utils.printLog(TAG, "reload");
			mWebView.reload();
		}
	}
}
