package com.obletec.bplusc.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The store's web view. It runs the pages' scripts and owns the JavaScript bridge: a page calls
 * {@code window.BCJS.callNative(action, params)} with an action name of {@link Actions} and its
 * parameters as a JSON object of strings, and the call reaches onCallBack on the main thread. A
 * page that did not load in time can be covered by a timeout mask; tapping it reloads the page.
 */
public abstract class BPlusCWebView extends WebView {
    private static final String TAG = "BPlusCWebView";

    /** The name under which pages find the bridge. */
    public static final String BRIDGE_NAME = "BCJS";

    /** What a page can ask of the app (addContact goes the other way, from the app to the page). */
    public enum Actions {
        authenticate, logout, notifyResultToast, notifyPopup, notifyAlert, notifyConfirm,
        notifyFromPage, setToken, goBack, startSimplePage, startContact, startNewsReader,
        startPaperCoverAndCatalogue, startVideoPlayer, startPic, startMagazineReader,
        startCommonReader, startPicReader, startExPage, viewRefresh, cityRefresh,
        setPaperUpdateCount, download, batchDownloadFascicle, jumpCatalog, startChapterList,
        startSetSecurityQuestion, startChangePassword, startBindPaymentNumber,
        startUnbindPaymentNumber, closePage, setMemberOnlyCover, addContact
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean mbCanGoBack = true;
    private boolean mbErrorPage = false;
    private TextView timeoutMask;

    public BPlusCWebView(Context context) {
        super(context);
        initBridge();
    }

    public BPlusCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    private void initBridge() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadsImagesAutomatically(getIsNeedLoadingImg());
        initGeolocation();
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Handles a page's call; runs on the main thread.
     */
    public abstract void onCallBack(Actions action, HashMap param);

    /** Hook for a subclass that tracks logins started from its page. */
    protected void onLogin() {
    }

    /** Loads the current page again; the timeout mask calls it. */
    public void reLoadPage() {
        reload();
    }

    /**
     * @param needFlag whether the page shown was an error (timeout) page
     */
    public void reLoadPage(boolean needFlag) {
        reLoadPage();
    }

    /** The name of the page shown, for the bridge's log. */
    public String getH5PageName() {
        return getUrl();
    }

    public boolean getIsNeedLoadingImg() {
        return true;
    }

    public void initGeolocation() {
        getSettings().setGeolocationEnabled(true);
    }

    /** Whether the load-progress bar stays hidden for this view. */
    public boolean getIsNeedHideProgress() {
        return false;
    }

    public void pullRefreshFinish(boolean success) {
    }

    public void pullRefreshStart() {
    }

    public void setMbCanGoBack(boolean canGoBack) {
        mbCanGoBack = canGoBack;
    }

    public void setMbErrorPage(boolean errorPage) {
        mbErrorPage = errorPage;
    }

    @Override
    public boolean canGoBack() {
        return mbCanGoBack && super.canGoBack();
    }

    /**
     * Covers the page with a notice that loading timed out; a tap on it reloads.
     */
    public void addTimeoutMask() {
        if (timeoutMask == null) {
            timeoutMask = new TextView(getContext());
            timeoutMask.setText(R.string.web_timeout_mask);
            timeoutMask.setGravity(Gravity.CENTER);
            timeoutMask.setBackgroundColor(Color.WHITE);
            timeoutMask.setTextColor(Color.DKGRAY);
            timeoutMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean errorPage = mbErrorPage;
                    removeTimeoutMask();
                    reLoadPage(errorPage);
                }
            });
        }
        if (timeoutMask.getParent() == null) {
            addView(timeoutMask, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, 0, 0));
        }
    }

    private void removeTimeoutMask() {
        if (timeoutMask != null && timeoutMask.getParent() != null) {
            removeView(timeoutMask);
        }
        mbErrorPage = false;
        mbCanGoBack = true;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            removeTimeoutMask();
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        if (url != null && !url.startsWith("javascript:")) {
            removeTimeoutMask();
        }
        super.loadUrl(url, headers);
    }

    /**
     * The object pages call. Script calls arrive on a background thread and are handed to the
     * main thread.
     */
    public final class Bridge {
        @JavascriptInterface
        public void callNative(String actionName, String params) {
            final Actions action;
            try {
                action = Actions.valueOf(actionName);
            } catch (IllegalArgumentException e) {
                Logger.d(TAG, "unknown action " + actionName);
                return;
            } catch (NullPointerException e) {
                return;
            }
            final HashMap<String, String> map = new HashMap<String, String>();
            if (params != null && params.length() > 0) {
                try {
                    JSONObject json = new JSONObject(params);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, json.isNull(key) ? null : json.get(key).toString());
                    }
                } catch (JSONException e) {
                    Logger.d(TAG, "bad parameters for " + actionName + ": " + params);
                    return;
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, getH5PageName() + " calls " + action);
                    onCallBack(action, map);
                }
            });
        }
    }
}
