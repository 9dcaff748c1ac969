package com.obletec.bplusc.web;

import android.os.Bundle;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

/**
 * A plain browser screen for pages outside the store (payment, sharing): its web view sends the
 * default user agent and adds no store token. It shows the page of the intent's "URL" extra.
 */
public class BSView extends CMActivity {
    private JSWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new JSWebView(this, true);
        setContentView(webView);
        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
