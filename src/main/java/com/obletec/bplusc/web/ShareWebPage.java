/*
 * An Android activity that shows a share page in a WebView and closes itself when that page
 * navigates to about:blank. open() packs the non-empty share address, picture and sr into the
 * intent, and onCreate turns those extras into a URL-encoded POST body, registers a refresh
 * broadcast receiver, builds the layout and posts the body to the share address. The WebViewClient
 * keeps two failure flags that the back key reads later, updates the bar's back and forward
 * buttons, and swaps in a local error page when a load fails. onDestroy undoes the registration
 * and clears cache, cookies and the static instance.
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
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.norsavio.client.R;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareWebPage extends CMActivity {
		
	private String mSharePageURL;
	/**
	 * Starts non-empty because getIntentData and initView only append "&key=value" pairs to it.
	 */
	private String data ="backurl=client";
	JSWebView mWebView;
	WebViewBarImplBlock mWebViewBar;
	private ProgressBarImplBlock mProgressBar;
	private LinearLayout mPageContentLayout;
	private boolean mIsKeyDown = false;
	/**
	 * Set once any page finishes while mLastLoadFailed is false; if it stays false, the back key
	 * closes the activity instead of running the page script.
	 */
	boolean mHasEverSucceeded = false;
	private boolean mLastLoadFailed = false;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Set in onCreate and cleared in onDestroy, so Instance() returns null outside that span; the
	 * receiver also passes it to clearCookies.
	 */
	static ShareWebPage mSelf = null;
	public ShareWebPage(){
		// Built in the constructor so it exists before initData registers it.
		this.mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("WEB_VIEW_REFRESH_ACTION_listenlistencpxy".equals(intent.getAction()))
				{
					// A set mLoginB absorbs exactly one broadcast. Otherwise a session timeout
					// reloads the success URL after clearing cache and cookies, but only if that
					// URL is non-empty, and any other case reloads the current page.
					if ( ShareWebPage.this.mWebView.mLoginB ){
						ShareWebPage.this.mWebView.mLoginB = false;
					}else{
						if ( ShareWebPage.this.mWebView.sessionOut ){
							ShareWebPage.this.mWebView.sessionOut =false;
							if ( ShareWebPage.this.mWebView.getSuccessUrl() != null && !ShareWebPage.this.mWebView.getSuccessUrl().equalsIgnoreCase("") )
							{
								ShareWebPage.this.mWebView.clearCache(true);
								ShareWebPage.this.mWebView.clearCookies(mSelf);
								ShareWebPage.this.mWebView.loadUrl(ShareWebPage.this.mWebView.getSuccessUrl());
							}
						}
						else
							ShareWebPage.this.mWebView.reload();
						
					}
				}
			}
		};
	};
	public static ShareWebPage Instance() {
		return mSelf;
	}

	/**
	 * Opens the share page for url. Only non-empty values are forwarded, so the page gets either a
	 * real share address, picture or sr, or no extra at all.
	 */
	public static void open(Context context, String url, String shareUrl, String picUrl, String sr) {
		Intent intent = new Intent(context, ShareWebPage.class);
		intent.putExtra("URL", url);
		if (shareUrl != null && shareUrl.length() > 0) {
			intent.putExtra("SHARE_CONTENT_SHARE_URL", shareUrl);
		}
		if (picUrl != null && picUrl.length() > 0) {
			intent.putExtra("SHARE_CONTENT_PIC_URL", picUrl);
		}
		if (sr != null && sr.length() > 0) {
			intent.putExtra("SHARE_CONTENT_SR", sr);
		}
		context.startActivity(intent);
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// Each present extra is URL-encoded before it is appended; for example, an sr of "a b"
		// adds "&sr=a+b".
		if(intent.getStringExtra("SHARE_CONTENT_SHARE_URL")!=null&&intent.getStringExtra("SHARE_CONTENT_SHARE_URL").length()>0)
			data += "&shareurl="+encodeParam(intent.getStringExtra("SHARE_CONTENT_SHARE_URL"));
		if(intent.getStringExtra("SHARE_CONTENT_PIC_URL")!=null&&intent.getStringExtra("SHARE_CONTENT_PIC_URL").length()>0)
			data += "&picurl="+encodeParam(intent.getStringExtra("SHARE_CONTENT_PIC_URL"));
		if(intent.getStringExtra("SHARE_CONTENT_SR")!=null&&intent.getStringExtra("SHARE_CONTENT_SR").length()>0)
			data +="&sr="+encodeParam(intent.getStringExtra("SHARE_CONTENT_SR"));
	}

	/**
	 * Falls back to the raw value if UTF-8 encoding is reported as unsupported.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Must run before initView, which posts the data this step builds; the receiver registered
	 * here is unregistered in onDestroy.
	 */
	private void initData() {
		getIntentData();
		mSharePageURL = "http://wap.share.example/sns/wap/p/myspace/commonShare.jsp?layout=2";		
		IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_listenlistencpxy");
		registerReceiver(mReceiver, filter);
	}
	
	private void initView() {
		mPageContentLayout = new LinearLayout(this);
		mPageContentLayout.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
		mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);
		
		mWebView = new JSWebView(this);
		mWebView.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mLastLoadFailed) {
					mHasEverSucceeded = true;
				}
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
					mWebViewBar.getForward().setBackgroundResource(R.drawable.browser_button_right_none);
					mWebViewBar.setForwardable(false);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Loading error.html must not reset the flag. If it did, the error page finishing
				// would count as a success.
				if (!url.startsWith("file:///android_asset/error.html")) {
					mLastLoadFailed = false;
				}
				/**
				 * 直接关闭分享页面
				 */
			     if(url.contains("about:blank")){
			    	 finish();
			     }
			}
			
		
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// The error page is loaded under a file base URL, so onPageStarted leaves
				// mLastLoadFailed true for it.
				mLastLoadFailed = true;
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						ErrorMessages.getErrorPage(ShareWebPage.this), "text/html", "utf-8", null);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling refuses the page with the bad certificate, which is then treated like
				// any other failed load.
				handler.cancel();
				mLastLoadFailed = true;
				view.loadDataWithBaseURL("file:///android_asset/error.html",
						ErrorMessages.getErrorPage(ShareWebPage.this), "text/html", "utf-8", null);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Everything after "sms:" becomes the recipient, for example "sms:12345" opens
				// "smsto:12345". tel: links are dropped, and other URLs load in this view.
				// Returning true keeps the WebView from handling the URL itself.
				if (url.indexOf("sms:") != -1) {
					Uri smsUri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
					try {
						ShareWebPage.this.startActivity(sendIntent);
					} catch (ActivityNotFoundException e) {
						// No messaging app is available; the link is ignored.
					}
				} else if(!url.contains("tel:")){
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebViewBar = new WebViewBarImplBlock(this, mWebView);
		mProgressBar = new ProgressBarImplBlock(this, mWebView);
		FrameLayout frameView = new FrameLayout(this);
		frameView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		frameView.addView(mWebView);
		frameView.addView(mProgressBar.getProgressBar());

		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(frameView);
		setContentView(mPageContentLayout);
		
		// The token goes in the query string and revisable=1 in the body. With only sr set, the
		// body becomes "backurl=client&sr=x&revisable=1".
		mSharePageURL +="&tokenid="+ ErrorMessages.getTokenId();
		data +="&revisable=1";
		mWebView.postUrl(mSharePageURL, EncodingUtils.getBytes(data, "utf-8"));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mSelf = this;
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (mWebView != null) {
			// Clears the HTTP cache through a static call, clears cookies, then destroys the view;
			// the field is set to null afterwards.
			JSWebView.clearHTTPCache();
			mWebView.clearCookies(this);
			mWebView.destroy();
			mWebView = null;
		}
		mSelf =null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is consumed on key-down and acted on in onKeyUp; the menu key is swallowed.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mIsKeyDown = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			result = super.onKeyDown(keyCode, msg);
			break;
		}
		return result;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean result = false;
		if (msg.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only a back press whose key-down reached this activity acts, so a stray key-up is
			// ignored.
			if (mIsKeyDown) {
				mIsKeyDown = false;
				// Without a network, or if no page ever loaded, the page script could not handle
				// going back, so the activity closes.
				if (!NetStateManager.isNetWorkConnected()) {
					finish();
					return true;
				}

				if (!mHasEverSucceeded) {
					finish();
					return true;
				}

				// Back navigation is handed to a script run inside the page rather than to the
				// WebView's history.
				String scriptContent = mWebView.getJavaScript("c2b_pressGoBack.js");
				mWebView.loadUrl("javascript:" + scriptContent);
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, msg);
		}
		return result;
	}
	 @Override
	 protected void onPause() {
	        super.onPause();
	        // Pairs with onResume, so the platform notifications are on only while the activity is
	        // in the foreground.
	        WebView.disablePlatformNotifications();
	    }
	 @Override
	 protected void onResume() {
	        super.onResume();
	        WebView.enablePlatformNotifications();
	    }
}
