package com.obletec.bplusc.reader.paper;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * The newspaper pages' client, as the app's other web pages have theirs: a link opens in the same
 * reader (with the token and cm the JSWebView adds), and a page that fails shows the error page.
 */
public class PaperPageClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadDataWithBaseURL("file:///android_asset/error.html",
                ErrorMessages.getErrorPage(view.getContext()), "text/html", "utf-8", null);
    }
}
