/*
 * Opens a web page in a WebView, finds the page's video stream address, and then either plays it
 * or hands it back to the calling activity as a result before finishing. onCreate reads the launch
 * extras (page url, regex pattern, user agent, live, download, notification and half-mode flags),
 * configures the WebView through initJsInjectWebView and loads the page. The address is found in
 * two ways. Injected JavaScript reads the first video element and reports through JsObject,
 * retried every 100 ms by task. CustomWebViewClient.onLoadResource tests each requested resource
 * URL against host rules and the caller's regex. The shared flags isFinish, isWebViewDestroyed,
 * isJavascriptPlay and ppTvLoaded stop repeated work once a result is delivered or the WebView is
 * torn down.
 */
package org.tortefen.sports;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.actionbarsherlock.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.tortefen.sports.utils.Utils;

public class VideoWebpageActivity extends VideoBaseSherlockActivity {

    /**
     * Set from the "is_notification" extra; when true, back navigation starts MainActivity instead
     * of returning to the previous screen.
     */
    private boolean isNotification = false;
    /**
     * Regex from the "pattern" extra, matched against resource URLs in live mode for non-letv
     * pages; null when the extra is absent, which disables that matching.
     */
    private String mPattern = "";
    /**
     * User agent from the "ua" extra; when null or empty, initJsInjectWebView picks one by the
     * page's host.
     */
    private String mUa = "";
    /**
     * Live mode sends found addresses to the live player, or to playVideo from JsObject, instead
     * of returning them as an activity result.
     */
    private boolean mIsLive = false;

    private boolean isPlaying = false;


    //for download
    private boolean mIsDownload = false;

    /**
     * Started from a notification, back opens MainActivity and finishes this activity; otherwise
     * the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (isNotification) {
            Intent in = new Intent(this, MainActivity.class);
            startActivity(in);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        // Blanking the page stops its scripts and media before teardown; skipped when the back
        // button or a live match has already called destroy() on the WebView.
        if (!isWebViewDestroyed)
            mWebView.loadUrl("about:blank");
        super.onDestroy();
        // Setting isFinish stops the polling task from scheduling itself again.
        isFinish = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is called through reflection and any reflection failure is
            // swallowed, so pausing is best effort; onResume calls the method directly.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
        } catch(ClassNotFoundException cnfe) {

        } catch(NoSuchMethodException nsme) {

        } catch(InvocationTargetException ite) {

        } catch (IllegalAccessException iae) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * Polls the page by re-injecting the extraction script every 100 ms, and stops once JsObject
     * has stored a non-empty source URL or the activity is finishing.
     */
    private Runnable task = new Runnable() {
        public void run() {
            loadJavaScript();
            if (!isFinish && TextUtils.isEmpty(mAutoSourceUrl)) {
                handler.postDelayed(task, 100);
            }
        }
    };
    /**
     * Created when the activity is constructed on the main thread, so task runs on the UI thread,
     * where WebView calls must be made.
     */
    private Handler handler = new Handler();
    /**
     * Makes JsObject.playVideo deliver its result once, even though the polling script may call it
     * many times.
     */
    public boolean isJavascriptPlay = false;
    /**
     * Replaces the progress-only chrome client set in onCreate with one that also injects the
     * extraction script when loading completes.
     */
    private void initJsInjectWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        Utils.printLog(TAG, "mUa >> " + mUa);
        if (TextUtils.isEmpty(mUa)) {
            if (mUrl.indexOf("youku.com") > 0) {
                mWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 7_0_2 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A4449d Safari/9537.53");
            } else if (mUrl.indexOf("pptv.com") > 0) {
                mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; VS980 4G Build/KOT49I.F410S10c) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/10.0.0.488 U3/0.8.0 Mobile Safari/534.30");
            } else {
                mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2.1; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
            }
        } else {
            mWebView.getSettings().setUserAgentString(mUa);
        }
        // Exposes JsObject to page scripts as window.injectedObject, which the injected scripts
        // call as injectedObject.playVideo.
        mWebView.addJavascriptInterface(new JsObject(), "injectedObject");
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {
                result.cancel();
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress){
                progressBar.setProgress(progress);
                // At 100% the page has loaded. letv pages only get playback started, because their
                // stream is caught in onLoadResource. Other pages run the extraction script and
                // start polling.
                if (progress == 100) {
                    if (mUrl.indexOf("letv.com") > 0) {
                        mWebView.loadUrl("javascript:        video =  document.getElementsByTagName('video')[0];"
                                + "if(video != null) {"
                                + "   video.play();" + "}");
                    } else {
                        // Pauses the first video element and reports its src, or the first source
                        // element's src when src is empty; with no video element the script
                        // throws, nothing is reported, and polling tries again.
                        mWebView.loadUrl("javascript:       getVideo();function getVideo(){    video =  document.getElementsByTagName('video')[0];"
                                + "       video.pause();       if(video.src==''){           var video = document.getElementsByTagName('source')[0];"
                                + "           injectedObject.playVideo(video.getAttribute('src'));"
                                + "       } else {           injectedObject.playVideo(video.getAttribute('src'));       }}");
                        handler.postDelayed(task, 100);
                    }
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    class JsObject {
        @Override
        public String toString() {
            return "injectedObject";
        }

        @JavascriptInterface
        public void playVideo(String url){
            // Stored on every call so the polling task stops at its next check; a null url leaves
            // TextUtils.isEmpty true, so polling continues.
            mAutoSourceUrl = url;
            if (!isJavascriptPlay) {
                isJavascriptPlay = true;
                // Live pages start the player straight away; otherwise the address goes back to
                // the caller under "vUrl" with RESULT_OK.
                if (mIsLive) {
                    VideoWebpageActivity.this.playVideo(url,  mVname , "", "", new ArrayList<String>(), new ArrayList<String>(), 0);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("vUrl", url);
                    setResult(RESULT_OK, intent);
                }
                VideoWebpageActivity.this.finish();
            }
        }
    }

    /**
     * Sniffs every resource the page requests and, when one matches the rules for the page's host
     * and mode, finishes the activity with the stream address.
     */
    class CustomWebViewClient extends WebViewClient {

        public CustomWebViewClient() {
            super();
        }

        @Override
        public void onLoadResource(WebView view, final String url) {
            super.onLoadResource(view, url);
            if (mIsLive) {
                // For live letv pages the gslb request returns the real stream location, so the
                // page video is paused and the same URL is fetched again with Volley.
                if (mUrl.indexOf("letv.com") > 0) {
                    if (url.indexOf("letv.com/gslb") > 0) {
                        mWebView.loadUrl("javascript:        video =  document.getElementsByTagName('video')[0];"
                                + "if(video != null) {"
                                + "   video.pause();" + "}");
                        Utils.printLog(TAG, "[onLoadResource]url >>  " + url);
                        StringRequest jsonObjReq = new StringRequest(Method.GET,
                                url, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Utils.printLog(TAG, "response >> " + response);
                                String pattern = "\\((.*)\\);";
                                Pattern p = Pattern.compile(pattern);
                                Matcher m = p.matcher(response);
                                if (m.find()) {
                                    try {
                                        String videoUrl = new JSONObject(m.group(1)).getString("location");
                                        Utils.printLog(TAG, "videoUrl >>" + videoUrl);
                                        playLiveVideo(videoUrl, mVname, 0, "");
                                        finish();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // On unparsable JSON the activity stays open and only
                                        // shows a toast.
                                        Toast.makeText(VideoWebpageActivity.this, "直播吧小编们正在紧张的调试，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(VideoWebpageActivity.this, "网络貌似不给力哦", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Queued on the application-wide Volley queue; Volley delivers both
                        // listeners on the main thread, so finish() and Toast are called there.
                        Application.getLastInstance().addToRequestQueue(jsonObjReq);
                    }
                } else {
                    // Resource URLs containing m3u8 or mp4 are ignored here and never tested
                    // against the caller's pattern.
                    if (url.indexOf("m3u8") > 0 || url.indexOf("mp4") > 0) {

                    } else {
                        if (mPattern != null) {
                            Pattern p = Pattern.compile(mPattern);
                            Matcher m = p.matcher(url);
                            Utils.printLog(TAG, "url >> " + url);
                            // The first resource URL matching the caller's regex is taken as the
                            // live stream.
                            if (m.find()) {
                                mWebView.loadUrl("javascript:        video =  document.getElementsByTagName('video')[0];"
                                        + "if(video != null) {"
                                        + "   video.pause();" + "}");
                                playLiveVideo(url, mVname, 0, "");
                                // The WebView is destroyed before finish, and the flag tells
                                // onDestroy not to call loadUrl on it.
                                mWebView.destroy();
                                isWebViewDestroyed = true;
                                Utils.printLog(TAG, "[onLoadResource]finish ");
                                VideoWebpageActivity.this.finish();
                            }
                        }
                    }
                }
            } else {
                // Video-on-demand letv streams use the same JSONP lookup, with three outcomes:
                // download mode returns "download_link", half mode returns "vUrl", and otherwise
                // the full player opens.
                if (url.indexOf("letv.cn/vod") > 0) {
                    mWebView.loadUrl("javascript:        video =  document.getElementsByTagName('video')[0];"
                            + "if(video != null) {"
                            + "   video.pause();" + "}");
                    Utils.printLog(TAG, "[onLoadResource]url >>  " + url);
                    StringRequest jsonObjReq = new StringRequest(Method.GET,
                            url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Utils.printLog(TAG, "response >> " + response);
                            String pattern = "\\((.*)\\);";
                            Pattern p = Pattern.compile(pattern);
                            Matcher m = p.matcher(response);
                            if (m.find()) {
                                try {
                                    String videoUrl = new JSONObject(m.group(1)).getString("location");
                                    Utils.printLog(TAG, "videoUrl >>" + videoUrl);
                                    if (!mIsDownload) {
                                        if (halfMode) {
                                            Intent in = new Intent();
                                            in.putExtra("vUrl", videoUrl);
                                            setResult(RESULT_OK, in);
                                        } else {
                                        playVideo(videoUrl, mVname, "", "", new ArrayList<String>(), new ArrayList<String>(), 0);
                                        }
                                        finish();
                                    } else {

                                        Intent intent = new Intent();
                                        intent.putExtra("download_link", videoUrl);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(VideoWebpageActivity.this, "直播吧小编们正在紧张的调试，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(VideoWebpageActivity.this, "网络貌似不给力哦", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Application.getLastInstance().addToRequestQueue(jsonObjReq);
                } else if (mUrl.indexOf("pptv.com") > 0
                        && url.indexOf("player.aplus") > 0
                        && url.indexOf("proxy.html") > 0) {
                    // The pptv proxy page is loaded as the top-level page only once, because
                    // loading it fires onLoadResource again and would otherwise reload it forever.
                    if (!ppTvLoaded) {
                        mWebView.loadUrl(url);
                        ppTvLoaded = true;
                    }
                } else if  (mUrl.indexOf("youku.com") > 0
                        && url.indexOf(".m3u8") > 0) {
                    // The first .m3u8 request on a youku page is returned to the caller as "vUrl";
                    // isFinish also stops the polling task.
                    Intent in = new Intent();
                    in.putExtra("vUrl", url);
                    setResult(RESULT_OK, in);
                    isFinish = true;
                    VideoWebpageActivity.this.finish();
                }
            }
        }
    }

    /**
     * Set after the pptv proxy page has been loaded, so it is not loaded a second time.
     */
    private boolean ppTvLoaded = false;
    private TextView mBackBtn;
    private WebView mWebView;
    private String mUrl;
    private String mVname;
    private RelativeLayout mLayout;
    /**
     * Empty until JsObject receives a source; a non-empty value stops both task and
     * loadJavaScript.
     */
    private String mAutoSourceUrl = "";
    private boolean isFinish;
    /**
     * True once destroy() has been called on the WebView, so later code does not call loadUrl on
     * it.
     */
    private boolean isWebViewDestroyed = false;
    private ProgressBar progressBar;
    private TextView mLinkArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_webpage);
        // The activity must be started with extras that include "url"; a missing bundle or url
        // leads to a NullPointerException here or in the host checks.
        Bundle bundle = getIntent().getExtras();
        mUrl = bundle.getString("url");
        mVname = bundle.getString("vname");
        mPattern = bundle.getString("pattern");
        mUa = bundle.getString("ua");
        mIsLive = bundle.getBoolean("isLive");
        if (bundle.containsKey("is_download")) {
            mIsDownload = bundle.getBoolean("is_download");
        }
        if (bundle.containsKey("is_notification")) {
            isNotification = bundle.getBoolean("is_notification");
        }
        if (bundle.containsKey("half_mode")) {
            halfMode = bundle.getBoolean("half_mode");
        }
        mLayout = (RelativeLayout) findViewById(R.id.video_web_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        mBackBtn = (TextView) findViewById(R.id.back_btn);
        mLinkArea = (TextView) findViewById(R.id.link_area);
        progressBar = (ProgressBar) findViewById(R.id.htmlprogessbar); 
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is detached and destroyed before navigating back, and
                // isWebViewDestroyed makes onDestroy skip blanking it.
                mLayout.removeView(mWebView);
                mWebView.removeAllViews();
                mWebView.destroy();
                isWebViewDestroyed = true;
                onBackPressed();
            }
        });
        // Only tracks progress until initJsInjectWebView, called just below, installs its own
        // chrome client in place of this one.
        mWebView.setWebChromeClient(new WebChromeClient() {   
            @Override    
            public void onProgressChanged(WebView view, int progress) {   
                progressBar.setProgress(progress);
            }   
          }); 
        initJsInjectWebView();
        mLinkArea.setText(mUrl);
        mWebView.loadUrl(mUrl);
    }

    /**
     * From the "half_mode" extra; when true, a letv on-demand stream is returned as "vUrl" instead
     * of being played here.
     */
    private boolean halfMode = false;

    /**
     * The back key first steps back through the WebView's page history and leaves the activity
     * only when there is none; it always consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        onBackPressed();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home icon behaves like back, and the item is still passed to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getTitleResourceId() {
        return 0;
    }

    /**
     * Injects the same script as the progress callback, but only while no source URL has arrived
     * and a WebView exists.
     */
    protected void loadJavaScript() {
        if (TextUtils.isEmpty(mAutoSourceUrl) && mWebView != null) {
            mWebView.loadUrl("javascript:       getVideo();function getVideo(){    video =  document.getElementsByTagName('video')[0];"
                    + "       video.pause();       if(video.src==''){           var video = document.getElementsByTagName('source')[0];"
                    + "           injectedObject.playVideo(video.getAttribute('src'));"
                    + "       } else {           injectedObject.playVideo(video.getAttribute('src'));       }}");
        }
    }
}
