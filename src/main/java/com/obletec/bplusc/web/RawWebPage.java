/*
 * Activity that shows the URL passed in the "URL" intent extra in a plain WebView with a progress
 * bar and a loading hint, and closes itself if that extra is missing or empty. The first load
 * starts in onResume because mHasCanceled begins true; errors set it again so that a later resume
 * retries. Links stay in the view through loadUrl, and navigating to about:blank closes the page.
 * The title back button and the back key both finish with result code 10.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norsavio.client.R;

public class RawWebPage extends CMActivity {

	// constants
	public static final int CMCC_TAB_RESULT_CODE_BACK = 10;

	/**
	 * Set by a back key-down received here; onKeyUp finishes only when it is set, so a key-up with
	 * no matching key-down in this activity is consumed and ignored.
	 */
	private boolean mIsKeyDown = false;

	// UI members
	private TextView mTitleTextView;
	private Button mBackImageView;

	// Data members
	private String mTitleText;
	private String mUrl;

	/**
	 * True until loadUrl runs and again after any load error; onResume loads whenever it is true,
	 * which is how the initial load happens.
	 */
	boolean mHasCanceled = true;
	private WebView mWebView;
	private ProgressBarImplBlock mProgressBar;
	private FrameLayout mPageContentLayout;

	private LogionLoadingHintView mLogionLoadingHintView;

	/**
	 * Repeat calls do nothing because the field is nulled after removal.
	 */
	final void hideLogionLoadingHintView() {
		if (mLogionLoadingHintView != null) {
			mLogionLoadingHintView.stopLoading();

			mPageContentLayout.removeView(mLogionLoadingHintView);
			mLogionLoadingHintView = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_simple_page_layout);
		initData();
		initView();
	}

	/**
	 * finish() only schedules closing, so onCreate still goes on to build the view; the title
	 * always comes from a string resource, not from the intent.
	 */
	private void initData() {
		Intent intent = getIntent();

		if ((intent.getStringExtra("URL") != null)
				&& (intent.getStringExtra("URL").length() > 0)) {
			mUrl =  intent.getStringExtra("URL");
		} else {
			finish();
		}
		mTitleText = getResources().getString(R.string.cmcc_login_title);
	}

	private void initView() {
		mTitleTextView = (TextView) this
				.findViewById(R.id.secondary_title_text);
		mTitleTextView.setText(mTitleText);

		mBackImageView = (Button) this
				.findViewById(R.id.secondary_title_back_button);

		mPageContentLayout = (FrameLayout) this
				.findViewById(R.id.simple_page_content_frameLayout);
		mWebView = new WebView(this);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		// 设置滚动条
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		mProgressBar = new ProgressBarImplBlock(this, mWebView);

		layout.addView(mWebView);
		layout.addView(mProgressBar.getProgressBar());
		mPageContentLayout.addView(layout);

		// Added last to the content frame so it covers the page until a page resource, a page
		// finish or an error arrives.
		showLogionLoadingHintView();

		initWebView();

		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(CMCC_TAB_RESULT_CODE_BACK);
				finish();
			}
		});
	}

	private void initWebView() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				if (!mHasCanceled && StringUtils.isPageUrl(url)) {
					hideLogionLoadingHintView();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mHasCanceled) {

					hideLogionLoadingHintView();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any navigation whose URL contains about:blank closes the activity, so a page can
				// close it by navigating there.
				if(url.contains("about:blank")){
					finish();
				}
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Marks the load as canceled first, so onPageFinished for the error page does
				// nothing and onResume retries mUrl.
				mHasCanceled = true;
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						ErrorMessages.getErrorPage(RawWebPage.this), "text/html",
						"utf-8", null);
				hideLogionLoadingHintView();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// The handshake is cancelled unconditionally and the same error page as for
				// network errors is shown.
				handler.cancel();
				mHasCanceled = true;
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						ErrorMessages.getErrorPage(RawWebPage.this),"text/html",
						"utf-8", null);
				hideLogionLoadingHintView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(url, false);
				return true;
			}

		});
	}

	/**
	 * Does nothing once onDestroy has nulled mWebView; otherwise clears the canceled flag before
	 * the request so that this load's callbacks are handled.
	 */
	final void loadUrl(String url, boolean bClearCache) {
		if(mWebView != null){
			mHasCanceled = false;
			mUrl = url;
			if (bClearCache) {
				mWebView.clearCache(true);
			}
			mWebView.loadUrl(url);
		}
		
	}

	private void showLogionLoadingHintView() {
		if (mLogionLoadingHintView == null) {
			mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater
					.from(this).inflate(R.layout.logion_loading_data_hint, null);
		}

		try {
			mPageContentLayout.addView(mLogionLoadingHintView);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the HTTP cache through JSWebView, then drops references so that later calls find
		// mWebView null.
		JSWebView.clearHTTPCache();

		mWebView = null;
		mLogionLoadingHintView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is swallowed, and back only arms mIsKeyDown so that finishing happens on key-up;
		// all other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			mIsKeyDown = true;
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		} else {
			if (mIsKeyDown) {
				mIsKeyDown = false;
				setResult(CMCC_TAB_RESULT_CODE_BACK);
				finish();
			}
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		WebView.disablePlatformNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();

		WebView.enablePlatformNotifications();

		// The initial load and retries after errors both happen here; mUrl keeps the last URL
		// passed to loadUrl.
		if (mHasCanceled) {
			loadUrl(mUrl, false);
		}
	}

}
