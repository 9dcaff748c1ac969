/*
 * Hosts a pull-to-refresh JSWebView inside the parent activity and keeps a loading hint over it
 * until the first page-URL resource, a page finish, an error or a timeout arrives. Every load goes
 * through loadUrl, which arms a 45-second timer. The nested WebViewClient stops that timer on
 * success or error; if the timer fires first, TimeoutTask posts to mTimeoutHandler, which masks
 * the page as timed out. Errors, timeouts and broadcasts set mHasCanceled and mNeedRefresh, and
 * onResume reads both to decide whether to reload, with or without clearing session data. The
 * owner must call onDestroy to unregister the receiver registered in the constructor.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norsavio.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class NewsstandWebPage extends FrameLayout implements PullRefreshListener{

	WebViewClient mWebViewClient = new WebViewClient();
	LocalMainActivity mParent;
	Context mContext;
	JSWebView mWebView;
	/**
	 * True until a load starts and again after an error or timeout; it gates the client callbacks
	 * and makes onResume retry the last URL.
	 */
	boolean mHasCanceled = true;
	String mUrl;

	// 下拉刷新view
	private PullRefreshLayout mPullRefreshView;

	private LogionLoadingHintView mLogionLoadingHintView;
	/**
	 * Set by the refresh broadcast so that onResume reloads with session storage, cache and
	 * cookies cleared; every loadUrl clears it.
	 */
	boolean mNeedRefresh = false;
	/**
	 * In milliseconds: a load that produces no success or error callback within 45 s is shown as
	 * timed out.
	 */
	private final int TIME_OUT_DELAY = 45000; // 超时时间
	private ProgressBarImplBlock mProgressBar;
	private Timer mTimer;
	private TimeoutTask mTimeoutTask;


	// 菜单弹出层
	CenterMenuPanel mCenterMenuPanel;
	// 菜单项
	private CenterMenuItem mCenterMenuItem;
	// 控制弹出窗口的显示
	private WindowManager wm;
	private WindowManager.LayoutParams lp;

	/**
	 * The broadcast receiver is registered here, so each instance needs a matching onDestroy; the
	 * first load starts immediately from initView.
	 */
	public NewsstandWebPage(Context context, LocalMainActivity activity, String url) {
		super(context);
		mContext = context;
		mParent = activity;
		mUrl = url;
		initData();
		initView();
	}

	/**
	 * Repeat calls do nothing because the field is nulled after removal, which lets the client
	 * callbacks and the timeout handler all call this.
	 */
	final void hideLogionLoadingHintView() {
		if (mLogionLoadingHintView != null) {
			mLogionLoadingHintView.stopLoading();

			removeView(mLogionLoadingHintView);
			mLogionLoadingHintView = null;
		}
	}

	/**
	 * Both actions are handled in mBroadcastReceiver: one requests a refresh, the other signals
	 * that the tab URL is available.
	 */
	private void initData() {
		IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_listenlistencpxy");
		filter.addAction("NEWSPAPER_TAB_URL_AVAILABLE_listenlistencpxy");
		mParent.registerReceiver(mBroadcastReceiver, filter);
 	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		// Both reload hooks ignore needFlag and reload the current mUrl without clearing the
		// session, so retries from JSWebView get the same timer and flag handling as any other
		// load.
		mWebView = new JSWebView(mParent){

			@Override
			public void reLoadPage() {
				NewsstandWebPage.this.loadUrl(mUrl, false);
			}

			@Override
			public void reLoadPage(boolean needFlag) {
				NewsstandWebPage.this.loadUrl(mUrl, false);
			}

			@Override
			public String getH5PageName() {
				return null;
			}
		};
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mWebView.setWebViewClient(mWebViewClient);

		FrameLayout layout = new FrameLayout(mParent);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mProgressBar = new ProgressBarImplBlock(mParent, mWebView);

		layout.addView(mWebView);
		layout.addView(mProgressBar.getProgressBar());
		// The web view and its progress bar share one frame so the bar overlays the page;
		// PullRefreshLayout calls back into pullRefreshStart when the user pulls.
		mPullRefreshView = new PullRefreshLayout(mParent, layout, mWebView, this);
		addView(mPullRefreshView);

		// The hint is added after the refresh layout, so it sits on top of the page until a load
		// succeeds, fails or times out.
		showLogionLoadingHintView();
		setBackgroundColor(getResources().getColor(R.color.background_color_oct));
		loadUrl(mUrl,false);
	}

	/**
	 * Resets mHasCanceled and mNeedRefresh before loading so the callbacks for this load are
	 * processed. With needClearSession set, the clearSessionStorage script runs on the page that
	 * is currently loaded, then cache and cookies are wiped before the new URL is requested.
	 */
	final void loadUrl(String url, boolean needClearSession)
	{
		// Arms a timer only if none is pending, so a navigation during a running load keeps the
		// original 45-second deadline.
		startTimeoutTimer();
		mHasCanceled = false;
		mNeedRefresh = false;
		mUrl = url;
		if(needClearSession)
		{
			mWebView.loadUrl("javascript:clearSessionStorage()");
			mWebView.clearCache(true);
			mWebView.clearCookies(mParent);
		}
		mWebView.loadUrl(url);
	}

	/**
	 * A full reload of the current URL that discards session storage, cache and cookies; the menu
	 * and pull-to-refresh both use it.
	 */
	final void refresh(){
		loadUrl(mUrl, true);
	}

	/**
	 * Builds a new panel on every call and keeps the window manager and layout params in wm and
	 * lp, which dispatchKeyEvent uses to attach the panel at the bottom center.
	 */
	private void setCenterMenuPanel() {
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel = null;
		}
		if (mCenterMenuPanel == null) {
			mCenterMenuItem = new CenterMenuItem();
			int mCenterMenuCode = 78;
			mCenterMenuItem.setType(mCenterMenuCode);
			mCenterMenuPanel = new CenterMenuPanel(
					mContext, 
					mCenterMenuItem.getIcons(),
					mCenterMenuItem.getLabels(),
					mCenterMenuItem.getItemTags());
			mCenterMenuPanel.setVisibility(View.VISIBLE);

			// 依据用户登录情况,是否登录
			switch (LoginHelper.getLoginMenuOption()) {
			case OPTION_LOGIN:
			case OPTION_LOGOUT:
				mCenterMenuPanel.setSelection(0);
				break;
			}

			wm = (WindowManager) mParent.getWindowManager();
			mCenterMenuPanel.setWindowManager(wm);
			lp = new WindowManager.LayoutParams(mCenterMenuPanel.getPanelWidth(mContext),
					WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_DITHER,
					PixelFormat.TRANSPARENT);
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

			mCenterMenuPanel.setOnItemClickListener(mPopupMenuClickListener);
		}
	}

	protected OnClickListener mPopupMenuClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Tags are numeric strings: tag 0 reloads with a cleared session, 70 opens the
			// download manager, and 33 passes the current login option to LoginHelper.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 33:
				mCenterMenuPanel.dismiss();
				LoginHelper.handleLoginOption(mContext, LoginHelper.getLoginMenuOption());
				break;
			case 70:
				// 打开下载管理
				mCenterMenuPanel.dismiss();
				Intent dmIntent = new Intent(mContext, DMActivity.class);
				mContext.startActivity(dmIntent);
				break;
			case 0:
				mCenterMenuPanel.dismiss();
				refresh();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reuses a hint that is still held; the add is wrapped because addView throws when the view
	 * already has a parent.
	 */
	private void showLogionLoadingHintView() {
		if (mLogionLoadingHintView == null) {
			mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater
					.from(mParent).inflate(R.layout.logion_loading_data_hint,
							null);
		}

		try {
			addView(mLogionLoadingHintView);
		} catch (Exception e) {
		}
	}

	/**
	 * Each timer is single-use: stopTimeoutTimer cancels and drops it, and the next start creates
	 * a fresh one.
	 */
	final void startTimeoutTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask();
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	final void stopTimeoutTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the menu key is intercepted: its key-down shows the popup and consumes the event,
		// while its key-up falls through to default handling.
		if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
			return super.dispatchKeyEvent(event);
		} else {
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				setCenterMenuPanel();
				if (mCenterMenuPanel.getParent() == null) {
					wm.addView(mCenterMenuPanel, lp);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Undoes the constructor: unregisters the receiver, stops the timer, clears HTTP cache and
	 * cookies, and releases the web view. Nothing may load afterwards, since mWebView is null.
	 */
	public void onDestroy() {
		mParent.unregisterReceiver(mBroadcastReceiver);
		stopTimeoutTimer();
		JSWebView.clearHTTPCache();
		mWebView.clearCookies(mParent);
		mWebView.destroy();
		mWebView = null;
		mLogionLoadingHintView = null;
	}

	public void onPause() {
		WebView.disablePlatformNotifications();
	}

	/**
	 * A pending refresh request takes precedence and reloads with cleared session data; otherwise
	 * a load that failed or timed out is retried as it was.
	 */
	public void onResume() {
		WebView.enablePlatformNotifications();
		if (mNeedRefresh) {
			loadUrl(mUrl, true);
		} else if(mHasCanceled) {
			loadUrl(mUrl, false);
		}
	}

	private static final int MESSAGE_TIMEOUT = 0;

	/**
	 * Runs on the Timer's background thread, so it only posts a message; the handler does the view
	 * work on the thread that created it.
	 */
	private class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			mTimeoutHandler.sendEmptyMessage(MESSAGE_TIMEOUT);
		}
	}

	Handler mTimeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TIMEOUT:
				// Acts only while a timer is still held; once stopTimeoutTimer has run, the
				// message only hides the hint.
				if (mTimer != null) {
					mHasCanceled = true;
					stopTimeoutTimer();
					if (mWebView != null) {
						mWebView.setMbCanGoBack(false);
						mWebView.setMbErrorPage(true);
						mWebView.addTimeoutMask();
					}
					((ProgressBarImplBlock) mProgressBar).onProgressChanged(
							mWebView, 0);
				}
				hideLogionLoadingHintView();
				break;
			}
		}};

	// 刷新及报纸地址广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("WEB_VIEW_REFRESH_ACTION_listenlistencpxy".equals(action)) {
				// mLoginB consumes one refresh broadcast without acting on it. On a session
				// timeout with a non-empty success URL, that URL reloads at once with a cleared
				// session, and loadUrl clears mNeedRefresh again. If the success URL is empty, or
				// there was no timeout, mNeedRefresh stays set for the next onResume.
				if (mWebView.mLoginB) {
					mWebView.mLoginB = false;
				} else {
					if (mWebView.sessionOut) {
						mNeedRefresh = true;
						mWebView.sessionOut = false;
						if ((mWebView.getSuccessUrl() != null)
								&& (!mWebView.getSuccessUrl()
										.equalsIgnoreCase(""))) {
							loadUrl(mWebView.getSuccessUrl(), true);
						}
					} else {
						// 此标志必须要做检查
						mNeedRefresh = true;
					}
				}
			} else if ("NEWSPAPER_TAB_URL_AVAILABLE_listenlistencpxy".equals(action)) {
				// A URL is filled in only when the page was created with an empty one. It loads
				// now only while a load is marked active; otherwise onResume picks up the new mUrl
				// because mHasCanceled is true.
				if (mUrl.equalsIgnoreCase("")) {
					mUrl = AppConfig.getInstance(mParent).getValue("pub_subscription_magazine_news_id");
					if (!mHasCanceled) {
						loadUrl(mUrl, false);
					}
				}
			}
		}
	};

	class WebViewClient extends android.webkit.WebViewClient {
		public void onLoadResource(WebView view, String url) {
			// The first resource that StringUtils.isPageUrl accepts counts as the page arriving,
			// which ends the pull-to-refresh, the hint and the timeout before onPageFinished.
			if (!mHasCanceled && StringUtils.isPageUrl(url)) {
				pullRefreshFinish(true);
				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}
		}

		/**
		 * Skipped after an error or timeout, so the error page's own finish is not reported as
		 * success; otherwise the web view's update count, possibly null, goes to the parent.
		 */
		public void onPageFinished(WebView view, String url) {
			if (!mHasCanceled) {
				pullRefreshFinish(true);
				if (mParent != null) {
					String updateCount = null;
					if (mWebView == null) {
					} else {
						updateCount = mWebView.getmUpdateCount();
					}
					mParent.onChannelSelected(updateCount);
				}

				hideLogionLoadingHintView();
				stopTimeoutTimer();
			}
		}

		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			startTimeoutTimer();
		};

		/**
		 * The load is marked canceled before the error page is shown, so that page's callbacks are
		 * ignored and onResume retries mUrl.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			pullRefreshFinish(false);
			mHasCanceled = true;
			view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(mParent), "text/html", "utf-8", null);
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		/**
		 * The handshake is cancelled unconditionally and the same error page as for network errors
		 * is shown.
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			pullRefreshFinish(false);
			handler.cancel();
			mHasCanceled = true;
			view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.getErrorPage(mParent), "text/html", "utf-8", null);
			hideLogionLoadingHintView();
			stopTimeoutTimer();
		}

		// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL containing sms: becomes an SMS compose intent with everything after the
			// first sms:, so sms:12345 becomes smsto:12345; without a matching app the tap is
			// ignored. Every other URL loads here through loadUrl, and returning true stops
			// WebView from loading it itself.
			if (url.indexOf("sms:") != -1) {
				Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
				Intent sendIt = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					mContext.startActivity(sendIt);
				} catch (ActivityNotFoundException e) {
				}
			} else {
				loadUrl(url, false);
			}
			return true;
		}
	}

	// 下拉刷新完成
	public void pullRefreshFinish(boolean result) {
		// Passes whether the load succeeded so the layout can end its refreshing state.
		if (mPullRefreshView != null) {
			mPullRefreshView.refreshComplete(result);
		}
	}

	// 开始刷新
	@Override
	public void pullRefreshStart() {
		refresh();
	}

}
