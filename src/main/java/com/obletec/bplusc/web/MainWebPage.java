/*
 * A web tab page that hosts a JSWebView with a progress bar inside a PullRefreshLayout, and keeps
 * a canceled flag, a refresh flag and a URL for each tab, keyed by the data map given to
 * updatePageVariables. updatePageVariables restores that state, onResume reloads the page when it
 * is canceled or marked for refresh, and savePageVariables stores the state back. The
 * WebViewClient signals a finished load by ending the pull refresh, broadcasting the page title
 * and hiding the loading hint. On network or SSL errors it shows a local error page and marks the
 * page canceled so the next resume reloads it. A receiver registered in the constructor handles
 * refresh, newspaper-URL and personal-page broadcasts until onDestroy unregisters it.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.TabUrlProvider;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.NetworkType;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.ui.CommentIssue;
import com.obletec.bplusc.reader.ui.mainscreen.BasePage;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norsavio.client.R;

import java.util.HashMap;

public class MainWebPage extends BasePage implements PullRefreshListener {
    
	/**
	 * Keys of the per-tab map that savePageVariables writes and updatePageVariables reads back.
	 */
	private final String VARIABLE_TAG_HAS_CANCELED = "VARIABLE_TAG_HAS_CANCELED";
	private final String VARIABLE_TAG_NEED_REFRESH = "VARIABLE_TAG_NEED_REFRESH";
    private final String VARIABLE_TAG_URL = "VARIABLE_TAG_URL";
    
    /**
     * Maps a tab's data map, used as the key, to its saved variables; lookup relies on HashMap
     * equality of the key's contents.
     */
    private HashMap mTabVariablesMap;
    private HashMap mDataMap;
    
	private PullRefreshLayout mPullRefreshView;
    
	JSWebView mWebView;
	private ProgressBarImplBlock mProgressBar;
	
	String mBottomNavigationTabTag;
	
    String mUrl;
    /**
     * Starts true so the first onResume loads mUrl; loadUrl clears it and load errors set it
     * again. While it is true, load callbacks skip completion handling and links are not opened in
     * CommonWebPage.
     */
    boolean mHasCanceled = true;
    /**
     * When true, the next onResume reloads with session storage, cache and cookies cleared.
     */
    boolean mNeedRefresh = false;
    boolean mIsNewsPaperChannel = false;
    boolean mIsListeningChannel = false;
    private boolean mIsPersonalChannel = false;
    /**
     * Set by the client callbacks once a page or the error page has been shown; onResume uses it
     * to choose whether the loading hint is visible.
     */
    boolean mCompleteData = false;
    
	private WindowManager.LayoutParams lp;
	private WindowManager wm;
	CenterMenuPanel mCenterMenuPanel;
    private CenterMenuItem mCenterMenuItem;
    /**
     * Menu type handed to CenterMenuItem: 75 for the login option, 76 for the logout option.
     */
    private int Tag_Activity;
    
    public MainWebPage(SuperAbstractActivity parent) {
        super(parent, parent);
        this.mParent = parent;
        mTabVariablesMap = new HashMap();
        initData();
        initView();
    }
    
    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("WEB_VIEW_REFRESH_ACTION_listenlistencpxy");
        filter.addAction("NEWSPAPER_TAB_URL_AVAILABLE_listenlistencpxy");
        filter.addAction("PERSONAL_PAGE_BIND_BROADCAST_listenlistencpxy");
        mParent.registerReceiver(mBroadcastReceiver, filter);
    }
    
    private void initView() {
        mWebView = new JSWebView(mParent) {
        	@Override
            protected void onLogin() {
                super.onLogin();
                mLoginB = true;
            }
        }; 
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource, but only URLs that StringUtils.isPageUrl accepts count
                // as the page being loaded, so completion can be signalled before onPageFinished.
                if (!mHasCanceled && StringUtils.isPageUrl(url)) {
                	pullRefreshFinish(true);
                	setTopTitle(view.getTitle());
                	hideLogionLoadingHintView();
                    mCompleteData = true;
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mHasCanceled) {
                	pullRefreshFinish(true);
                	setTopTitle(view.getTitle());
                	hideLogionLoadingHintView();
                    mCompleteData = true;
                }
            }
            
	        @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    // The flag is cleared here, so listenNotice runs only on the first page start
			    // after updatePageVariables selects the listening channel.
			    if (mIsListeningChannel) {
			    	mIsListeningChannel = false;
			    	listenNotice();
			    }
			}

           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           	// Ends the pull as failed and marks the page canceled so onResume reloads mUrl. The
           	// error page gets an asset base URL so its relative references resolve against the app
           	// assets.
           	pullRefreshFinish(false);
       		mHasCanceled = true;
       		view.loadDataWithBaseURL("file:///android_asset/error.html",
       				ErrorMessages.getErrorPage(mParent), "text/html", "utf-8", null);
                hideLogionLoadingHintView();
               mCompleteData = true;
           }
           
           @Override
           public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
           	pullRefreshFinish(false);
               // Cancelling the handler rejects the certificate and stops the load instead of
               // proceeding; the same error-page path then follows.
               handler.cancel();
       		mHasCanceled = true;
               view.loadDataWithBaseURL("file:///android_asset/error.html",
       				ErrorMessages.getErrorPage(mParent), "text/html", "utf-8", null);
                   hideLogionLoadingHintView();
                   mCompleteData = true;
           }

           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Matches "sms:" anywhere in the URL; the text after it becomes the smsto target, e.g.
        	// "sms:12345" gives "smsto:12345".
        	if (url.indexOf("sms:") != -1) {
           	    Uri smsto = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
           	    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsto);
           	    try {
           	        mParent.startActivity(mIntent);
           	    } catch (ActivityNotFoundException e) {
           	        // No messaging app is available; the link is ignored.
           	    }
           	} else if (url.contains("tel:")) {
           		// tel: links are ignored
        	} else if (!mIsNewsPaperChannel && !mHasCanceled && isStartPage(url)) {
				// Outside the newspaper channel, once a page has loaded, a link without the tab
				// marker opens in its own CommonWebPage activity.
				Intent intent = new Intent(mParent, CommonWebPage.class);
				intent.putExtra("URL", url);
				mParent.startActivity(intent);
        	} else {
        		// Loading through loadUrl keeps mUrl in step with the page shown, so refresh and
        		// resume reload the right address.
        		loadUrl(url, false);
        	}
               // Returning true stops the WebView from loading the URL itself, so all navigation
               // goes through the branches above.
               return true;
           }
       });
        
        FrameLayout content = new FrameLayout(mParent);
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        // The progress bar is bound to the web view and is added after it, so it draws on top in
        // the FrameLayout.
        mProgressBar = new ProgressBarImplBlock(mParent, mWebView);
        content.addView(mWebView);
        content.addView(mProgressBar.getProgressBar());
        
		// This page is the pull listener, so a pull gesture calls pullRefreshStart and then
		// refresh.
		mPullRefreshView = new PullRefreshLayout(mParent, content, mWebView, this);
        addView(mPullRefreshView);
    }

    /**
     * True for any URL without the marker; e.g. ".../list?ftl_isTab=1" gives false and stays in
     * the tab.
     */
    final boolean isStartPage(String url) {
    	return !url.contains("ftl_isTab=1");
    }
    
    /**
     * On WiFi the flag is only recorded, so no toast follows. On other networks the toast shows
     * once, and the persisted flag stops it from repeating.
     */
    final void listenNotice() {
    	if (NetworkType.WIFI == NetStateManager.getProxyType()) {
    		AppConfig.setFirstInListenbookChannel(true);
    		AppConfig.saveConfig();
    	} else {
    		if (!AppConfig.isFirstInListenbookChannel()) {
    			Toast.makeText(mParent, R.string.toast_first_in_listenbook_channel,
        				Toast.LENGTH_LONG).show();
            	AppConfig.setFirstInListenbookChannel(true);
            	AppConfig.saveConfig();
    		}
    	}
    }
    
    /**
     * Passed to LoginHelper.login from the menu; execute opens the recommend screen with style 1.
     */
    LoginTask mRecommendAgent = new LoginTask() {
        
        @Override
        public void execute() {
            Intent recommendIntent = new Intent(mParent, RecommendBook.class);
            recommendIntent.putExtra("recommend_style", 1);
            mParent.startActivity(recommendIntent);
        }
    };
    
    /**
     * Passed to LoginHelper.login from the menu; execute opens the feedback screen.
     */
    LoginTask mFeedbackAgent = new LoginTask() {
        @Override
        public void execute() {
            Intent feedbackIntent = new Intent(mParent, CommentIssue.class);
            mParent.startActivity(feedbackIntent);
        }
    };
    
    final void loadUrl(String url, boolean aRefresh) {
    	// Both flags are cleared first so load callbacks count again and onResume does not reload
    	// the same page a second time.
    	mHasCanceled = false;
    	mNeedRefresh = false;
    	if (mIsPersonalChannel) {
    		// The personal channel URL is rewritten by JSWebView.updatePersonalPageUrl before it
    		// is stored and loaded.
    		mUrl = JSWebView.updatePersonalPageUrl(url);
    	} else {
    		mUrl = url;
    	}
        if (aRefresh) {
        	// The script runs in the page currently shown, before the cache, including disk files,
        	// and the cookies are cleared.
        	mWebView.loadUrl("javascript:clearSessionStorage()");
            mWebView.clearCache(true);
            mWebView.clearCookies(mParent);
		}
    	mWebView.loadUrl(mUrl);
    }
    
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After a login the one-shot flag is consumed and nothing else happens. After a
            // session timeout the success URL is reloaded fresh when it is non-empty. Otherwise
            // the page is only marked to refresh on the next resume.
            if ("WEB_VIEW_REFRESH_ACTION_listenlistencpxy".equals(action)) {
                if (mWebView.mLoginB) {
                	mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {
					mNeedRefresh = true;
					mWebView.sessionOut	= false;
					if (mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
						loadUrl(mWebView.getSuccessUrl(), true);
					}
                } else {
                	mNeedRefresh = true;
                }
            } else if ("NEWSPAPER_TAB_URL_AVAILABLE_listenlistencpxy".equals(action)) {
				// Acts only when mUrl is the empty string; a null mUrl does not match. The URL is
				// loaded right away only if the page is not canceled; otherwise onResume loads it.
				if ("".equalsIgnoreCase(mUrl)) {
					mUrl = TabUrlProvider.getInstance(mParent).getUrlByTag(mBottomNavigationTabTag);
					if (!mHasCanceled) {
						loadUrl(mUrl, false);
					}
				}
            } else if ("PERSONAL_PAGE_BIND_BROADCAST_listenlistencpxy".equals(action)) {
            	handleUnbindPayMsisn(intent);
            }
        }
       	// A true showLoadingHint extra shows the hint; otherwise the hint is hidden and the page
       	// refreshes when UNBIND_SUCCESS is true.
       	private void handleUnbindPayMsisn(Intent data) {
			if (data.getBooleanExtra("showLoadingHint", false)) {
	    		showLoadingHint();
	    	} else {
	    		hideLoadingHint();
	    		if (data.getBooleanExtra("UNBIND_SUCCESS", false)) {
					refresh();
				}
	    	}
		}
    };
    
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Item tags must hold numeric strings or parseInt throws. Each handled id dismisses
			// the panel first; unknown ids are ignored.
			int openID = Integer.parseInt(v.getTag().toString());
			switch (openID) {
			case 0: {
				mCenterMenuPanel.dismiss();
				refresh();
				break;
			}
			case 3:
	            mCenterMenuPanel.dismiss();
	            LoginHelper.login(mParent, mFeedbackAgent);
	            break;
	        case 32:
	        case 33: 
	            mCenterMenuPanel.dismiss();
	            LoginHelper.handleLoginOption(mParent, LoginHelper.getLoginMenuOption());
	            break;
	        case 2:
	            mCenterMenuPanel.dismiss();
	            LoginHelper.login(mParent, mRecommendAgent);
	            break;
			default: {
				break;
			}
			}
		}
	};
	
   	/**
   	 * Builds a new panel on every call, so its items follow the current login state.
   	 */
   	private void setCenterMenuPanel() {
		if (mCenterMenuPanel != null) {
			mCenterMenuPanel = null;
		}
		if (mCenterMenuPanel == null) {
			switch (LoginHelper.getLoginMenuOption()) {
			case OPTION_LOGIN:
				Tag_Activity = 75;
				break;
			case OPTION_LOGOUT:
				Tag_Activity = 76;
				break;
			}
			mCenterMenuItem = new CenterMenuItem();
			mCenterMenuItem.setType(Tag_Activity);
			mCenterMenuPanel = new CenterMenuPanel(
					mParent,
					mCenterMenuItem.getIcons(),
					mCenterMenuItem.getLabels(),
					mCenterMenuItem.getItemTags()
			);
			mCenterMenuPanel.setVisibility(View.VISIBLE);
			switch (LoginHelper.getLoginMenuOption()) {
			case OPTION_LOGIN:
				mCenterMenuPanel.setSelection(0);
				break;
			case OPTION_LOGOUT:
				mCenterMenuPanel.setSelection(0);
				break;
			}

			// The window manager and lp are kept in fields because dispatchKeyEvent adds the panel
			// with them.
			wm = mParent.getWindowManager();
			mCenterMenuPanel.setWindowManager(wm);

			lp = new WindowManager.LayoutParams(mCenterMenuPanel.getPanelWidth(mParent), 
	                WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
	                135168, 
	                -2);
			// Anchors the panel at the bottom centre of the window.
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			mCenterMenuPanel.setOnItemClickListener(mPopupMenuClickListener);
		}
	}

   	final void setTopTitle(String aTitle) {
		// Carries the channel and bottom tab ids from mDataMap so receivers can tell which tab the
		// title belongs to; mDataMap must already be set by updatePageVariables.
		Intent intent = new Intent("MAIN_SCREEN_TOP_TITLE_UPDATE_listenlistencpxy");
    	intent.putExtra("CHANNEL_NAVIGATION_VIEW",
    			(String) mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        intent.putExtra("BOTTOM_NAVIGATION_VIEW",
        		(String) mDataMap.get("BOTTOM_NAVIGATION_VIEW"));
        intent.putExtra("TOP_TITLE_VIEW", aTitle);
        mParent.sendBroadcast(intent);
	}
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On menu key down a new panel is built and added to the window only if it is not yet
		// attached; the key is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setCenterMenuPanel();
			if (mCenterMenuPanel.getParent() == null) {
				wm.addView(mCenterMenuPanel, lp);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
    
    @Override
    public boolean handleResult(int requestCode) {
    	// No activity results are handled here.
    	return false;
    }
    
    @Override
    public void onDestroy() {
    	// The receiver is nulled after it is unregistered, so a second onDestroy does not
    	// unregister it twice.
    	if (mBroadcastReceiver != null) {
            mParent.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mWebView != null) {
            JSWebView.clearHTTPCache();
            mWebView.clearCookies(mParent);
            // The web view is detached from its parent before destroy, and the field is then
            // nulled.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
		// Paired with enablePlatformNotifications in onResume.
		WebView.disablePlatformNotifications();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        hideCancelView();
        // The loading hint stays up until a page or the error page has completed.
        if (mCompleteData) {
        	hideLogionLoadingHintView();
        } else {
        	showLogionLoadingHintView();
        }
		WebView.enablePlatformNotifications();
        // A pending refresh reloads with cleared state. Otherwise a canceled page, whether new,
        // failed or restored, is loaded plainly.
        if (mNeedRefresh) {
        	loadUrl(mUrl, true);
        } else if (mHasCanceled) {
        	loadUrl(mUrl, false);
        }
    }
    
    @Override
    public void onStop() {
    }
    
    public void pullRefreshFinish(boolean result) {
        // true marks a successful refresh and false a failed one; nothing happens before the
        // layout exists.
        if (mPullRefreshView != null) {
            mPullRefreshView.refreshComplete(result);
        }
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }
    
    @Override
    public void refresh() {
        // Every refresh clears session storage, cache and cookies before it reloads mUrl.
        loadUrl(mUrl, true);
    }
    
    @Override
    public void savePageVariables() {
        super.savePageVariables();
    	HashMap map = new HashMap();
        // Canceled is always saved as true, so coming back to this tab reloads mUrl on resume.
        map.put(VARIABLE_TAG_HAS_CANCELED, true);
        map.put(VARIABLE_TAG_NEED_REFRESH, mNeedRefresh);
        map.put(VARIABLE_TAG_URL, mUrl);
        mTabVariablesMap.put(mDataMap, map);
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void updatePageVariables(HashMap dataMap) {
        super.updatePageVariables(dataMap);
        mDataMap = dataMap;
        mBottomNavigationTabTag = (String) mDataMap.get("BOTTOM_NAVIGATION_VIEW");
        // Channel flags come from the CHANNEL_NAVIGATION_VIEW entry: "6" newspaper, "5" listening,
        // "CHANNEL_TAG_MYSPACE" personal.
        mIsNewsPaperChannel = "6".equals(
                        (String)mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        mIsListeningChannel = "5".equals(
        		(String)mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        mIsPersonalChannel = "CHANNEL_TAG_MYSPACE".equals(
        		(String) mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        HashMap map = (HashMap) mTabVariablesMap.get(mDataMap);
        // On a first visit the defaults are canceled and no refresh. The URL comes from
        // TabUrlProvider for the newspaper channel and from the TOP_NAVIGATION_VIEW entry
        // otherwise.
        if (map == null) {
            map = new HashMap();
            map.put(VARIABLE_TAG_HAS_CANCELED, true);
            map.put(VARIABLE_TAG_NEED_REFRESH, false);
            if (mIsNewsPaperChannel) {
               	map.put(VARIABLE_TAG_URL, TabUrlProvider.getInstance(mParent).getUrlByTag(mBottomNavigationTabTag));
            } else {
	            map.put(VARIABLE_TAG_URL, mDataMap.get("TOP_NAVIGATION_VIEW"));
            }
        }
        // Unboxing needs non-null Boolean values in the saved map.
        mHasCanceled = (Boolean) map.get(VARIABLE_TAG_HAS_CANCELED);
        mNeedRefresh = (Boolean) map.get(VARIABLE_TAG_NEED_REFRESH);
        mUrl = (String) map.get(VARIABLE_TAG_URL);
    }
}
