/*
 * Shows the URL from the LOADING_URL_TAG extra in a JSWebView, with a back/forward bar above it
 * and a progress bar over the page. After each page finishes, the WebViewClient updates the bar's
 * buttons to match the history. On load or SSL errors it swaps in a bundled error page. It also
 * tracks whether any real page has loaded, which BACK uses to choose between finishing and
 * injecting the go-back script. A refresh broadcast may clear a login flag, reload a success URL
 * after a session-out, or reload the page. mSelf exposes the live instance statically between
 * onCreate and onDestroy.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.norsavio.client.R;

/**
 * 外部网页浏览界面
 */
public class ExternalWebPage extends CMActivity {
    /** 当前界面的webview */
    JSWebView mWebView;
    /** 当前界面webview操作控件 */
    WebViewBarImplBlock mWebViewBar;
    /** 加载的url */
    private String mUrl;
    /** 包含progressbar的内容布局 */
    private LinearLayout mPageContentLayout;
    /** progressbar */
    private ProgressBarImplBlock mProgressBar;
    /**
     * Set in onCreate and cleared in onDestroy; it is null whenever no instance is live.
     */
    static ExternalWebPage mSelf;
    /** 属性是否已经成功标识 */
    boolean mHasEverSucceeded = false;
    /**
     * Set by load and SSL errors and cleared when any page other than the error page starts, so
     * the error page finishing does not count as success.
     */
    private boolean mLastLoadFailed = false;
    
    /** 实例  */
    public static ExternalWebPage Instance(){
        // Returns null before onCreate or after onDestroy.
        return mSelf;
    }

    /** 初始化本地数据 */
    private void initData() {
        // The extra is used as is, with no null or empty check, and is loaded directly at the end
        // of initView.
        mUrl = getIntent().getStringExtra("LOADING_URL_TAG");

        IntentFilter filter = new IntentFilter();
        filter.addAction(WEB_VIEW_REFRESH_ACTION);
        registerReceiver(mReceiver, filter);
    }

    /** 初始化界面 */
    private void initView() {
        mPageContentLayout = new LinearLayout(this);
        mPageContentLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
        mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);

        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The load counts as success only if no error has occurred since the last
                // non-error page started.
                if (!mLastLoadFailed) {
                    mHasEverSucceeded = true;
                }
                // The back and forward images and enabled states follow the WebView history after
                // every finished page, the error page included.
                if (view.canGoBack()) {
                    mWebViewBar.getBack().setBackgroundResource(R.drawable.browser_button_left_normal);
                    mWebViewBar.setBackable(true);
                } else {
                    mWebViewBar.getBack().setBackgroundResource(R.drawable.browser_button_left_none);
                    mWebViewBar.setBackable(false);
                }

                if (view.canGoForward()) {
                    mWebViewBar.getForward().setBackgroundResource(R.drawable.browser_button_right_normal);
                    mWebViewBar.setForwardable(true);
                } else {
                    mWebViewBar.getForward()
                            .setBackgroundResource(R.drawable.browser_button_right_none);
                    mWebViewBar.setForwardable(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Starting the bundled error page does not clear the failure flag, so that page's
                // onPageFinished still sees the failure.
                if (!url.startsWith("file:///android_asset/error.html")) {
                    mLastLoadFailed = false;
                }
                // Any started URL that contains about:blank closes the activity.
                if (url.contains("about:blank")) {
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // The failure flag is set before the error page loads, so that page is not
                // recorded as a success.
                mLastLoadFailed = true;
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.getErrorPage(ExternalWebPage.this),
                        "text/html", "utf-8", null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL load is cancelled and then handled like any other load error.
                handler.cancel();
                mLastLoadFailed = true;
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.getErrorPage(ExternalWebPage.this), "text/html", "utf-8",
                        null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Here sms: must begin the URL, e.g. sms:123 becomes smsto:123. tel: links are
                // consumed with no action. Other links load in this view, and returning true stops
                // the WebView from navigating by itself.
                if (url.startsWith("sms:")) {
                    Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // No messaging app available; the link is consumed.
                    }
                } else if (!url.startsWith("tel:")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Both blocks take the web view, so it must already exist; the bar sits above a frame
        // holding the page and the progress bar drawn over it.
        mWebViewBar = new WebViewBarImplBlock(this, mWebView); // 该块的依赖 webview
        mProgressBar = new ProgressBarImplBlock(this, mWebView); // 依赖
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        layout.addView(mWebView);
        layout.addView(mProgressBar.getProgressBar());
        mPageContentLayout.addView(mWebViewBar.getWebViewBar());
        mPageContentLayout.addView(layout);
        // The whole content view is built in code, and loading starts here in onCreate rather than
        // on resume.
        setContentView(mPageContentLayout);
        mWebView.loadUrl(mUrl);

        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // mSelf is set before initData registers the receiver, whose session-out path passes mSelf
        // to clearCookies.
        mSelf = this;
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // The cache and cookies are cleared and the view destroyed only while mWebView is set;
        // mSelf is then nulled in every case.
        if(mWebView != null){
            JSWebView.clearHTTPCache();
            mWebView.clearCookies(this);
            mWebView.destroy();
            mWebView = null;
        }
        mSelf = null;
    }

    /** web界面刷新广播 */
    private static final String WEB_VIEW_REFRESH_ACTION = "WEB_VIEW_REFRESH_ACTION_"
            + "listenlistencpxy";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (WEB_VIEW_REFRESH_ACTION.equals(action)) {
                // The first matching flag decides. A pending mLoginB is only cleared. After a
                // session-out, the cache and cookies are cleared and the success URL is loaded, if
                // one is set.
                if (mWebView.mLoginB == true) {
                    mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null
                            && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        mWebView.clearCache(true);
                        mWebView.clearCookies(mSelf);
                        mWebView.loadUrl(mWebView.getSuccessUrl());
                    }
                } else {
                    // With neither flag set, the current page reloads at once, without clearing
                    // the cache.
                    mWebView.reload();
                }
            }
        }
    };

    /** 返回键是否已按下 */
    private boolean mIsKeyDown = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // MENU is swallowed so no menu appears; BACK is only recorded so onKeyUp can act on a
        // press that began here.
        case KeyEvent.KEYCODE_MENU:
            return true;
        case KeyEvent.KEYCODE_BACK:
            mIsKeyDown = true;
            return true;

        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The action runs only when the BACK press also started here. Offline or before any
        // successful load the page finishes; otherwise the go-back script is injected.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsKeyDown) {
            mIsKeyDown = false;
            if (!NetStateManager.isNetWorkConnected()) {
                finish();
                return true;
            }
            if (!mHasEverSucceeded) {
                finish();
                return true;
            }
            final String js = mWebView.getJavaScript("c2b_pressGoBack.js");
            mWebView.loadUrl("javascript:" + js);
            return true;
        }

        // A BACK release with no recorded press, and every other key, goes to the default
        // handling.
        return super.onKeyUp(keyCode, event);
    }

	@Override
	protected void onPause() {
		super.onPause();
		WebView.disablePlatformNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming only turns WebView platform notifications back on; it does not reload the page.
		WebView.enablePlatformNotifications();
	}

}
