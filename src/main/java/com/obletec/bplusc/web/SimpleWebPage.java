/*
 * Hosts a JSWebView inside a pull-to-refresh frame, with a title bar, a loading hint and an
 * optional comment/share toolbar for the URL passed in the launching intent. onCreate reads the
 * intent extras and registers a refresh broadcast receiver (initData), then builds the views and
 * attaches a WebViewClient (initView, initWebView). The first load happens in onResume, because
 * mHasCanceled starts true. Every load goes through loadUrl, which clears mHasCanceled so the
 * client callbacks can record success, hide the hint and end the pull-refresh; errors set it again
 * so the next onResume retries. Back, the menu key and vertical swipes are intercepted to run a
 * page script, show a refresh menu panel, or toggle the toolbar.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.paper.MnPaperCommentBar;
import com.obletec.bplusc.reader.paper.MnPaperReaderToolbar;
import com.obletec.bplusc.reader.paper.PaperConstants;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norsavio.client.R;

import java.util.ArrayList;

public class SimpleWebPage extends CMActivity implements PullRefreshListener {

    /**
     * Created in initView, then destroyed and nulled in onDestroy; loadUrl does nothing while it
     * is null.
     */
    JSWebView mWebView;

    TextView mTitleTextView;

    /**
     * Title parsed from the start URL by JSWebView.getTitleInUrl; when it is null or empty, the
     * page's own title is shown after loading instead.
     */
    String mTitleText;

    /**
     * Current page URL, set from the URL extra, by every loadUrl call and by onPageStarted for
     * URLs containing http. refresh and onResume reload it, and the comment and share buttons do
     * nothing while it is null or empty.
     */
    String mUrl;
    /** 该URL是用来分享要使用 **/
    String mShareUrl;

    /**
     * Share extras passed to ShareWebPage.open; each keeps its earlier value when the matching
     * intent extra is missing or empty.
     */
    String mPicUrl;

    String mSR;

    /**
     * Comment ids from SET_COMMENT_IDS, turned into the comment page URL by
     * PaperUtils.getCommentUrl.
     */
    String mIds;

    private Button mBackImageView;

    private MnPaperReaderToolbar toolBarLayout;

    private MnPaperCommentBar mCommentBar;

    private CenterMenuItem mCenterMenuItem;

    CenterMenuPanel mCenterMenuPanel;

    private FrameLayout mPageContentLayout;

    private LogionLoadingHintView mLogionLoadingHintView;

    /**
     * Taken from the isShare extra; when false, the reader toolbar starts invisible and swipes
     * never toggle it.
     */
    private boolean isShare;

    /**
     * Minimum vertical swipe in pixels for toggling the toolbar: the screen width times
     * PaperConstants.FLIP_DISTANCE_RATIO. With a 1080 px width and a ratio of 0.2, this gives 216.
     */
    private int flipDistince;

    /**
     * Y position of the last ACTION_DOWN; reset to 0 on every ACTION_UP.
     */
    private float savedY;

    /**
     * Window parameters and manager for the menu panel, filled in by setCenterMenuPanel before
     * dispatchKeyEvent adds the panel.
     */
    private WindowManager.LayoutParams lp;

    private WindowManager wm;

    private ProgressBarImplBlock mProgressBar;

    private PullRefreshLayout mPullRefreshView;

    /**
     * Set on back-key press, so onKeyUp acts only on a back release whose press reached this
     * activity.
     */
    private boolean mIsKeyDown = false;

    /**
     * Parsed with Boolean.valueOf, so only a case-insensitive "true" in SIMPLE_PAGE_CLOSE_TAG
     * makes the back key close the page instead of running the page's go-back script.
     */
    private boolean mNeedClose = false; // 返回键处理

    /** 加载成功的标识变量 */
    boolean mHasCanceled = true;
    /** webview refresh session失效登录后是否刷新 */
    boolean mNeedRefresh = false;

    /** 用来标识WEB_VIEW是否有成功加载过 */
    boolean mHasEverSucceeded = false;

    /**
     * Title-bar back button: closes the page when offline or when no load has succeeded, as while
     * the error page is shown. Otherwise it runs c2b_pressGoBack.js in the page and leaves
     * navigation to that script; unlike the hardware back key, it ignores mNeedClose.
     */
    private View.OnClickListener backBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!NetStateManager.isNetWorkConnected()) {
                finish();
                return;
            }
            if (!mHasEverSucceeded) {
                finish();
                return;
            }
            String javaScript = mWebView.getJavaScript("c2b_pressGoBack.js");
            mWebView.loadUrl("javascript:" + javaScript);
        }
    };

    /**
     * Opens another SimpleWebPage on the comment URL built from mIds. The comment button passes it
     * to LoginHelper.login.
     */
    LoginTask mCommentAgent = new LoginTask() {
        @Override
        public void execute() {
            Intent intent = new Intent(SimpleWebPage.this, SimpleWebPage.class);
            String url = PaperUtils.getCommentUrl(mIds);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
    };

    /**
     * Run through LoginHelper.login by the share button; opens ShareWebPage with the current page
     * URL and the share extras.
     */
    LoginTask mShareAgent = new LoginTask() {
        @Override
        public void execute() {
            // 启动分享web
            ShareWebPage.open(SimpleWebPage.this, mUrl, mShareUrl, mPicUrl, mSR);
        }

    };

    /**
     * 页面刷新广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Reacts only to the refresh action registered in initData.
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if ("WEB_VIEW_REFRESH_ACTION_listenlistencpxy".equals(intent.getAction())) {
                // A pending mLoginB flag is consumed without any refresh.
                if (mWebView.mLoginB) {
                    mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {
                    // webview session入登录界面返回后是否刷新
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    // After a session timeout, the last successful URL is reloaded at once with
                    // cache, cookies and session storage cleared. loadUrl then resets
                    // mNeedRefresh, so onResume reloads again only when there is no success URL.
                    if (mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                } else {
                    // 其它日常界面 直接刷新
                    mNeedRefresh = true;
                }
            }
        }
    };

    /**
     * 获取从别的activity传过来的值
     */
    private void getIntentData() {
        // A missing or empty URL finishes the activity and returns before any other field is set.
        // Optional extras overwrite their fields only when non-empty, so after onNewIntent an
        // absent share extra keeps the earlier value; isShare, however, is always replaced and
        // defaults to false.
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        if (url == null || url.length() <= 0) {
            // 没有url传递过来时关闭页面
            finish();
            return;
        }
        mUrl = url;
        isShare = intent.getBooleanExtra("isShare", false);

        String shareUrl = intent.getStringExtra("SHARE_CONTENT_SHARE_URL");
        String picUrl = intent.getStringExtra("SHARE_CONTENT_PIC_URL");
        String sr = intent.getStringExtra("SHARE_CONTENT_SR");
        String ids = intent.getStringExtra("SET_COMMENT_IDS");

        String simpleTag = intent.getStringExtra("SIMPLE_PAGE_CLOSE_TAG");

        if (shareUrl != null && shareUrl.length() > 0) {
            mShareUrl = shareUrl;
        }
        if (picUrl != null && picUrl.length() > 0) {
            mPicUrl = picUrl;
        }
        if (sr != null && sr.length() > 0) {
            mSR = sr;
        }
        if (ids != null && ids.length() > 0) {
            mIds = ids;
        }
        if (simpleTag != null && simpleTag.length() > 0) {
            mNeedClose = Boolean.valueOf(simpleTag);
        }
    }

    /**
     * Stops and removes the hint and drops the reference, so after the first call, later calls
     * from other load callbacks do nothing.
     */
    final void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
            mLogionLoadingHintView = null;
        }
    }

    /**
     * Must run before initView, which reads the mTitleText and isShare values set here.
     */
    private void initData() {
        getIntentData();
        mTitleText = JSWebView.getTitleInUrl(mUrl);
        flipDistince = (int) (PaperUtils.getDisplayMetrics(this).widthPixels * PaperConstants.FLIP_DISTANCE_RATIO);
        // 注册内容界面需要刷新的广播
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_listenlistencpxy");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Stacks the JSWebView and its progress bar in a frame and wraps it in a PullRefreshLayout,
     * which calls back pullRefreshStart on this activity. It then places everything in the content
     * layout and adds the loading hint on top.
     */
    private void initView() {
        mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
        mTitleTextView.setText(mTitleText);
        mBackImageView = (Button) findViewById(R.id.secondary_title_back_button);
        mBackImageView.setOnClickListener(backBtnListener);
        toolBarLayout = (MnPaperReaderToolbar) findViewById(R.id.readerToolbar);
        mCommentBar = (MnPaperCommentBar) toolBarLayout.findViewById(R.id.bottomtoolbar);
        if (!isShare) {
            toolBarLayout.setVisibility(View.INVISIBLE);
        }
        setCommentBarListener();
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);

        // The overrides keep image loading on, keep the progress bar visible, skip geolocation
        // setup, and make the view's own pull-refresh hooks do nothing, leaving them to the
        // activity's methods.
        mWebView = new JSWebView(this) {

            @Override
            public boolean getIsNeedLoadingImg() {
                return true;
            }

            @Override
            public void initGeolocation() {
            }

            @Override
            public boolean getIsNeedHideProgress() {
                return false;
            }

            @Override
            public void pullRefreshFinish(boolean success) {
            }

            @Override
            public void pullRefreshStart() {
            }

        };
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout contentFrameLayout = new FrameLayout(this);
        contentFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBarImplBlock(this, mWebView);

        contentFrameLayout.addView(mWebView);
        contentFrameLayout.addView(mProgressBar.getProgressBar());

        mPullRefreshView = new PullRefreshLayout(this, contentFrameLayout, mWebView, this);

        mPageContentLayout.addView(mPullRefreshView);
        // Stays up until a page finishes, a resource that StringUtils.isPageUrl accepts loads, or
        // an error page replaces the content.
        showLogionLoadingHintView();
        initWebView();
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // A loaded resource that StringUtils.isPageUrl accepts counts as success, so the
                // hint and the pull-refresh can end before onPageFinished; this is skipped once an
                // error has set mHasCanceled.
                if (!mHasCanceled) {
                    if (StringUtils.isPageUrl(url)) {
                        mHasEverSucceeded = true;
                        pullRefreshFinish(true);
                        if (mTitleText == null || mTitleText.equals("")) {
                            mTitleTextView.setText(view.getTitle());
                        }
                        hideLogionLoadingHintView();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This also fires for the error page loaded by the error callbacks, but
                // mHasCanceled is true by then, so no success is recorded.
                if (!mHasCanceled) {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    if (mTitleText == null || mTitleText.equals("")) {
                        mTitleTextView.setText(view.getTitle());
                    }
                    hideLogionLoadingHintView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Navigating to about:blank closes the activity; any other URL containing http
                // becomes mUrl, so refresh and resume reload the page the user is on.
                if (url.contains("about:blank")) {
                    finish();
                } else if (url.contains("http")) {
                    mUrl = url;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marking the load as canceled and unsuccessful makes back close the page and
                // makes the next onResume retry mUrl; the error page HTML is loaded with a file
                // base URL.
                mHasCanceled = true;
                mHasEverSucceeded = false;
                pullRefreshFinish(false);
                // 网络错误时，加载网络错误界面
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.getErrorPage(SimpleWebPage.this), "text/html",
                        "utf-8", null);
                hideLogionLoadingHintView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL load is always cancelled and then handled like a network error.
                handler.cancel();
                mHasCanceled = true;
                mHasEverSucceeded = false;
                pullRefreshFinish(false);
                // 网络错误时，加载网络错误界面
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.getErrorPage(SimpleWebPage.this), "text/html",
                        "utf-8", null);
                hideLogionLoadingHintView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is consumed, since this returns true. A URL containing sms: becomes an
                // SMSTO intent built from everything after the first sms:, so sms:12345 gives
                // smsto:12345; a missing messaging app is ignored.
                if (url.indexOf("sms:") != -1) {
                    Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        // No messaging app is available; the link is ignored.
                    }
                } else if (!url.contains("tel:")) {
                    // 所有连接都在应用内部打开
                    loadUrl(url, false);
                }
                return true;
            }
        });
    }

    /**
     * Single entry point for loading: it clears mHasCanceled so the client callbacks record the
     * outcome, clears mNeedRefresh and stores url in mUrl. With isRefresh, the current page's
     * clearSessionStorage script runs, and the WebView cache and cookies are cleared before
     * navigating.
     */
    final void loadUrl(String url, boolean isRefresh) {
        if (mWebView != null) {
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;
            if (isRefresh) {
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.clearCache(true);
                mWebView.clearCookies(this);
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * Used by the menu's tag 0 item and by pull-to-refresh.
     */
    final void refresh() {
        loadUrl(mUrl, true);
    }

    /**
     * Builds a fresh panel on every call, replacing any earlier reference, with items from a
     * CenterMenuItem of type 77. It also prepares lp for a bottom-centred application panel window
     * whose width comes from the panel.
     */
    private void setCenterMenuPanel() {
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new CenterMenuItem();
            mCenterMenuItem.setType(77);

            mCenterMenuPanel = new CenterMenuPanel(this, mCenterMenuItem.getIcons(), mCenterMenuItem.getLabels(),
                    mCenterMenuItem.getItemTags());

            mCenterMenuPanel.setVisibility(View.VISIBLE);
            wm = getWindowManager();
            mCenterMenuPanel.setWindowManager(wm);
            lp = new WindowManager.LayoutParams(mCenterMenuPanel.getPanelWidth(SimpleWebPage.this),
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCenterMenuPanel.setOnItemClickListener(mPopupMenuClickListener);
        }
    }

    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Item tags are parsed as integers; only tag 0 acts, dismissing the panel and doing a
            // cache-clearing reload of mUrl.
            switch (Integer.parseInt(v.getTag().toString())) {
                case 0:
                    mCenterMenuPanel.dismiss();
                    refresh();
                    break;
            }
        }
    };

    /**
     * The comment and share buttons do nothing until mUrl is known; otherwise each hands its agent
     * to LoginHelper.login.
     */
    private void setCommentBarListener() {
        mCommentBar.setCommentClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mUrl == null || "".equals(mUrl)) {
                    return;
                }
                LoginHelper.login(SimpleWebPage.this, mCommentAgent);
            }
        });

        mCommentBar.setShareClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mUrl == null || "".equals(mUrl)) {
                    return;
                }
                LoginHelper.login(SimpleWebPage.this, mShareAgent);
            }
        });
    }

    private void showLogionLoadingHintView() {
        // A new hint is inflated only when none is held.
        if (mLogionLoadingHintView == null) {
            mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(
                    R.layout.logion_loading_data_hint, null);
        }
        try {
            // A failure of addView is swallowed, for example when the hint already has a parent.
            mPageContentLayout.addView(mLogionLoadingHintView);
        } catch (Exception e) {
        }
    }

    /**
     * A menu-key press is consumed here, so onKeyDown never sees it. A new panel is built and
     * added to the window when it has no parent, and other keys go through normal dispatch to
     * onKeyDown and onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isProcessed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            setCenterMenuPanel();
            if (mCenterMenuPanel.getParent() == null) {
                wm.addView(mCenterMenuPanel, lp);
            }
            isProcessed = true;

        } else {
            isProcessed = super.dispatchKeyEvent(event);
        }
        return isProcessed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In share mode, a vertical drag longer than flipDistince toggles the toolbar. With
        // flipDistince 200, pressing at y=100 and releasing at y=350 (250 down) shows a hidden
        // toolbar, while pressing at 400 and releasing at 150 hides a visible one.
        if (isShare) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                savedY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float upY = event.getY();
                if (upY - savedY > flipDistince && toolBarLayout.getVisibility() != View.VISIBLE) {
                    // 显示bottomToolBar
                    toolBarLayout.toggleVisibility();
                } else if (savedY - upY > flipDistince && toolBarLayout.getVisibility() == View.VISIBLE) {
                    // 隐藏bottomToolBar
                    toolBarLayout.toggleVisibility();
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            savedY = 0;
        }
        // Every event still goes on to normal dispatch, so the WebView keeps scrolling.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 1 and 2 with RESULT_OK, the picked contact name and number are sent to
        // the page, in that order, as an addContact action; other results are ignored.
        switch (requestCode) {
            case 1:
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        ArrayList<String> pairs = new ArrayList<String>();
                        pairs.add(data.getStringExtra("PICKER_CONTACT_NAME"));
                        pairs.add(data.getStringExtra("PICKER_CONTACT_NUMBER"));
                        mWebView.submitToServer(BPlusCWebView.Actions.addContact, pairs);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, and initData must come
        // before initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn_paper_readonline);

        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and clears the HTTP cache and cookies. The WebView is detached
        // from its parent before destroy, then nulled so that later loadUrl calls do nothing.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        JSWebView.clearHTTPCache();
        mWebView.clearCookies(this);
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;
        mLogionLoadingHintView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        switch (keyCode) {
            // Back is consumed on press and only remembered here; the action happens on release.
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                isProcessed = true;
                break;
            default:
                isProcessed = super.onKeyDown(keyCode, event);
                break;
        }
        return isProcessed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        // Back releases are always consumed. A release acts only when its press was seen: offline
        // or never-succeeded pages close, mNeedClose closes the page, and otherwise the page's
        // go-back script decides.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mIsKeyDown) {
                mIsKeyDown = false;
                if (!NetStateManager.isNetWorkConnected()) {
                    finish();
                    return true;
                }
                if (!mHasEverSucceeded) {
                    finish();
                    return true;
                }
                // 如果返回键固定了状态，则直接关闭
                if (mNeedClose) {
                    finish();
                } else { // 返回键不固定
                    String javaScript = mWebView.getJavaScript("c2b_pressGoBack.js");
                    mWebView.loadUrl("javascript:" + javaScript);
                }
            }
            isProcessed = true;
        } else {
            isProcessed = super.onKeyUp(keyCode, event);
        }
        return isProcessed;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this activity for a new launch: the intent is replaced, the extras are read
        // again, and mUrl loads without clearing the cache; in share mode a hidden toolbar is
        // shown.
        setIntent(intent);
        getIntentData();
        if (isShare && toolBarLayout != null && toolBarLayout.getVisibility() != View.VISIBLE) {
            toolBarLayout.toggleVisibility();
        }
        loadUrl(mUrl, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView platform notifications stay off while the activity is paused and are turned back
        // on in onResume.
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
        // A pending refresh wins and does a cache-clearing reload. Otherwise a plain reload runs
        // after a failed or not-yet-started load, which also gives the first load after onCreate;
        // a page that loaded fine is left as it is.
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }

    /**
     * Called from the client callbacks; does nothing before initView creates the pull-refresh
     * view.
     */
    public void pullRefreshFinish(boolean success) {
        if (mPullRefreshView != null) {
            mPullRefreshView.refreshComplete(success);
        }
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }
}
