/*
 * Hosts a JSWebView in a pull-to-refresh layout, with a progress bar and a loading hint drawn over
 * the page. The page loads the "URL" extra. Load state is held in three flags: mHasCanceled,
 * mNeedRefresh and mHasEverSucceeded. The WebViewClient callbacks, the refresh broadcast receiver,
 * the BACK and MENU key handlers and onResume all read or change these flags. onResume performs
 * the first load, because mHasCanceled starts true. BACK closes the page when offline or before
 * any successful load; otherwise it injects the go-back script.
 */
package com.obletec.bplusc.web;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norsavio.client.R;

/**
 * 通用web界面
 */
public class CommonWebPage extends CMActivity implements PullRefreshListener {

    /** 页面标题内容 */
    TextView mTitleTextView;
    /** 访问的url */
    String mUrl;
    /** title文字 */
    String mTitleText;
    /** webView */
    JSWebView mWebView;
    /** 返回按钮 */
    private Button mBackImageView;
    /** 界面内容 */
    private FrameLayout mPageContentLayout;
    /** 进度条 */
    private ProgressBarImplBlock mProgressBar;
    /** 拉到刷新控件 */
    private PullRefreshLayout mPullRefreshView;
    /** 加载提示控件 */
    private LogionLoadingHintView mLogionLoadingHintView;
    /** 属性是否已取消标识 */
    boolean mHasCanceled = true;
    /** 需要刷新标识 */
    boolean mNeedRefresh = false;
    /** 属性是否已经成功标识 */
    boolean mHasEverSucceeded = false;
    
    /** 切换城市刷新广播 */
    private static final String CHANGE_CITY_REFRESH_ACTION = 
                                        "CHANGE_CITY_REFRESH_ACTION_" + "listenlistencpxy";
    /** web界面刷新广播 */
    private static final String WEB_VIEW_REFRESH_ACTION = "WEB_VIEW_REFRESH_ACTION_" + "listenlistencpxy"; 
    
    /** WindowManager对象 */
    private WindowManager wm;
    
    /** LayoutParams对象 */
    private LayoutParams lp;
    
    /** 中间菜单对象 */
    CenterMenuPanel mCenterMenuPanel;
    
    /** 中间菜单条目 */
    private CenterMenuItem mCenterMenuItem;
    
    /** 获取前一个界面传过来的数据 */
    private void getIntentData(){
        // Only a non-empty "URL" extra is accepted; otherwise finish() is called, but finish only
        // schedules closing, so initData and initView still run for this instance.
        Intent it = getIntent();
        if(it.getStringExtra("URL") != null && it.getStringExtra("URL").length() > 0){
            mUrl = it.getStringExtra("URL");
        }
        else{
            finish();
        }
    }
    
    /** 隐藏加载提示 */
    final void hideLogionLoadingHintView(){
        // Called from several load callbacks, so it can run more than once for one load; each call
        // stops the hint's animation and detaches it from the content frame.
        if(mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }
    
    /**
     * 初始化数据
     */
    private void initData(){
        getIntentData();
        
        // Both broadcast actions go to the same receiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WEB_VIEW_REFRESH_ACTION);
        filter.addAction(CHANGE_CITY_REFRESH_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 初始化内容对象
     */
    private void initView(){
        mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
        mBackImageView = (Button) findViewById(R.id.secondary_title_back_button);
        
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // The web view is built in code and shares a frame with the progress bar; the bar is added
        // second, so it draws over the page.
        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        frameLayout.addView(mWebView);
        frameLayout.addView(mProgressBar.getProgressBar());
        
        // This activity is passed as the listener, so a pull gesture calls back into
        // pullRefreshStart.
        mPullRefreshView = new PullRefreshLayout(this, frameLayout, mWebView, this);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        mLogionLoadingHintView = (LogionLoadingHintView) inflater.inflate(R.layout.logion_loading_data_hint, null);
        
        // The hint is added after the pull view, so it stacks on top of the page until
        // hideLogionLoadingHintView removes it.
        mPageContentLayout.addView(mPullRefreshView);
        mPageContentLayout.addView(mLogionLoadingHintView);
        
        // initWebView must follow the assignments above, because its callbacks use mWebView,
        // mTitleTextView and the hint view.
        initWebView();
        
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Closes the page when offline or when no page has loaded successfully yet;
                // otherwise the go-back script is injected.
                if(!NetStateManager.isNetWorkConnected()){
                    finish();
                    return;
                }     
                if(!mHasEverSucceeded ){
                    finish();
                    return;
                }
                // The script is fetched by name through JSWebView and run in the current page as a
                // javascript: URL.
                final String js = mWebView.getJavaScript("c2b_pressGoBack.js");
                mWebView.loadUrl("javascript:" + js);
            }
        });
        
    }
    
    /** 初始化webview */
    private void initWebView(){
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
                // Success is recognised as soon as a loaded resource passes StringUtils.isPageUrl,
                // so the refresh indicator and hint can clear before onPageFinished. Callbacks are
                // ignored while mHasCanceled is true, which holds after an error until the next
                // loadUrl.
                if(!mHasCanceled){
                    if(StringUtils.isPageUrl(url)){
                        mHasEverSucceeded = true;
                        pullRefreshFinish(true);
                        // A title taken from the URL in onPageStarted takes precedence; the
                        // document title is used only when that lookup gave null or an empty
                        // string.
                        if(mTitleText == null || mTitleText.equals("")) {
                            mTitleTextView.setText(view.getTitle());
                        }
                        hideLogionLoadingHintView();
                    }
                }
                
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error mHasCanceled stays true, so the finish event of the injected
                // error page does not count as success.
                if(!mHasCanceled){
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    if(mTitleText == null || mTitleText.equals("")) {
                        mTitleTextView.setText(view.getTitle());
                    }
                    hideLogionLoadingHintView();
                }
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check uses contains, so any started URL that includes about:blank closes the
                // activity.
                if(url.contains("about:blank")){
                    finish();
                }
                else {
                    // Only URLs containing http replace mUrl. Even so, the title is always derived
                    // from mUrl, which may still hold the previous address.
                    if(url.contains("http")){
                        mUrl = url;
                    }
                    mTitleText = JSWebView.getTitleInUrl(mUrl);
                    if(mTitleText != null && !mTitleText.equals("")) {
                        mTitleTextView.setText(mTitleText);
                    }
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the load failed. mHasCanceled set to true blocks the success callbacks for
                // the error page and makes onResume retry mUrl without clearing caches.
                mHasCanceled = true;
                mHasEverSucceeded = false;
                pullRefreshFinish(false);
                view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(CommonWebPage.this),"text/html", "utf-8", null);
                hideLogionLoadingHintView();
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,  SslError error) {
                // The SSL load is cancelled and then handled exactly like any other load error.
                handler.cancel() ;
                mHasCanceled = true;
                mHasEverSucceeded = false;
                pullRefreshFinish(false);
                view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(CommonWebPage.this),"text/html", "utf-8", null);
                hideLogionLoadingHintView();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // indexOf matches sms: anywhere in the URL; the text after it becomes the smsto:
                // target, e.g. sms:123 gives smsto:123.
                if(url.indexOf("sms:") != -1) {
                    Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);    
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // No messaging app is available; the link is ignored.
                    }
                }
                else if( ! url.contains("tel:")){
                    // Other links go through loadUrl so the flags reset; tel: links are consumed
                    // with no action. Returning true means the WebView never navigates by itself.
                    loadUrl(url, false);
                }
                
                return true;
            }
    
        });
    }
    
    /** 加载url */
    final void loadUrl(String url,  boolean needClearCache){
        // Does nothing once onDestroy has nulled mWebView. The flags are reset before loading, so
        // the success callbacks apply to this new load.
        if (mWebView != null) {
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;
            // When clearing is requested, the page's clearSessionStorage function is called and
            // the cache and JSWebView cookies are cleared before the new load starts.
            if(needClearCache){
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.clearCache(true);
                mWebView.clearCookies(this);
            }
            mWebView.loadUrl(url);
        }
    }
    
    /** 刷新页面 */
    final void refresh(){
        // Always reloads the last URL with caches cleared; it is used by the pull gesture, the
        // city-change broadcast and menu item 0.
        loadUrl(mUrl, true);
    }
    
    /**
     * 创建中间菜单
     */
    private void setCenterMenuPanel() {
        // Any existing panel reference is dropped, so every MENU press builds a fresh item set,
        // panel and window layout params.
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new CenterMenuItem();
            mCenterMenuItem.setType(77);
            mCenterMenuPanel = new CenterMenuPanel(this,
                    mCenterMenuItem.getIcons(),
                    mCenterMenuItem.getLabels(),
                    mCenterMenuItem.getItemTags());
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            wm = getWindowManager();
            mCenterMenuPanel.setWindowManager(wm);

            // The panel takes the width from getPanelWidth, wraps its content in height and sits
            // at the bottom centre as a transparent application panel.
            lp = new WindowManager.LayoutParams(mCenterMenuPanel.getPanelWidth(this),
                    LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TYPE_APPLICATION_PANEL,
                    LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCenterMenuPanel.setOnItemClickListener(mPopupMenuClickListener);
        }
    }


    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        
        // Only MENU key-down is consumed here; every other event, including MENU key-up, goes to
        // the default dispatch.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_MENU 
                && event.getAction() == KeyEvent.ACTION_DOWN ) {
            flag = true;
            setCenterMenuPanel();
            
            // A panel built just now has no parent, so it is added to the window on each press.
            if (mCenterMenuPanel.getParent() == null) {
                wm.addView(mCenterMenuPanel, lp);
            }            
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        
        return flag;
    }

   /** 刷新广播接收器 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            
            if (WEB_VIEW_REFRESH_ACTION.equals(action)) {
                
                // The first matching flag decides. A pending mLoginB is only cleared. A
                // session-out reloads the success URL with caches cleared. Otherwise the page is
                // marked to reload on the next onResume.
                if(mWebView.mLoginB == true) {
                    mWebView.mLoginB = false;
                }
                else if(mWebView.sessionOut){
                    mWebView.sessionOut = false;
                    // mNeedRefresh is set before loadUrl, and loadUrl resets it, so it stays true
                    // only when no success URL is available.
                    mNeedRefresh = true;                
                    if(mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase("")){
                        loadUrl(mWebView.getSuccessUrl(),true);
                    }
                }
                else{
                    mNeedRefresh = true;
                }
            }
            else if(CHANGE_CITY_REFRESH_ACTION.equals(action)){
                // A city change reloads at once, without waiting for onResume.
                refresh();
            }
        }
    };
    
    // 设置菜单点击监听事件
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // The clicked view's tag must hold an integer string. Only index 0 is handled: it
            // dismisses the panel, then refreshes.
            int index = Integer.parseInt(paramView.getTag().toString());

            switch (index) {
            case 0:
                mCenterMenuPanel.dismiss();
                refresh();
                break;
         
            default:
                break;
            }
        }
    }; 
    /** 返回键是否已按下 */
    private boolean mIsKeyDown = false;
    
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       // This must run before any content is set, so it comes ahead of setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE); 
       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        
        // initView looks up views in the layout set just above, so it must run after
        // setContentView.
        initData();
        initView();
   }
   
   @Override
   protected void onDestroy() {
        super.onDestroy();
        // After unregistering, the HTTP cache and cookies are cleared and the view is destroyed;
        // nulling mWebView turns later loadUrl calls into no-ops.
        unregisterReceiver(mBroadcastReceiver);
        
        // 清除HTTP访问缓存
        JSWebView.clearHTTPCache();
        mWebView.clearCookies(this);
        mWebView.destroy();
        mWebView =null;
    }
   
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  switch (keyCode) {
	  case KeyEvent.KEYCODE_BACK:
		  // BACK is consumed on key-down and only recorded; the action runs in onKeyUp.
		  mIsKeyDown = true;
		  return true;
	  
      default: break;
	  }
		
	  return super.onKeyDown(keyCode, event);
   }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			    // A BACK release with no recorded press is still consumed, but nothing happens.
			    if (mIsKeyDown) {
			       mIsKeyDown = false;
			       if(!NetStateManager.isNetWorkConnected()){
                       finish();
                       return true;
                   }
			       if(!mHasEverSucceeded ){
	                       finish();
	                       return true;
	                }
                   final String js = mWebView.getJavaScript("c2b_pressGoBack.js");
                   mWebView.loadUrl("javascript:" + js);
			    }
			    return true;
			}
	   
	   return super.onKeyUp(keyCode, event);
    }

              @Override
              protected void onPause() {
                     super.onPause();
                     // WebView platform notifications are turned off while paused and back on in
                     // onResume.
                     WebView.disablePlatformNotifications();
              }

              @Override
              protected void onResume() {
                     super.onResume();
                     WebView.enablePlatformNotifications();
                     // mNeedRefresh wins and reloads with caches cleared. Otherwise a cancelled or
                     // failed load, including the first one, is retried unchanged. Example: after
                     // onReceivedError, mHasCanceled is true, so returning to the page reloads
                     // mUrl without clearing.
                     if(mNeedRefresh){
                           loadUrl(mUrl, true);
                     }else if (mHasCanceled) {
                           loadUrl(mUrl, false);
                     }
              }


@Override
public void pullRefreshStart() {
    refresh();
}

public void pullRefreshFinish(boolean isSucess){
    // Reports to the pull view whether the load succeeded; nothing happens if that view was never
    // created.
    if(mPullRefreshView != null){
        mPullRefreshView.refreshComplete(isSucess);
    }
}
}
