/*
 * Loads the intent's URL into one JSWebView, and loads it again for every new intent, with the
 * title taken from the address by JSWebView.getTitleInUrl. The back button and the back key both
 * only run c2b_pressGoBack.js in the current page, so the activity does not finish on back by
 * itself.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.web.JSWebView;
import com.norsavio.client.R;

/**
 * A newspaper's cover and catalogue page (URL) in a JSWebView. The page's goBack, which answers
 * the back button and key, closes it.
 */
public class MnPaperRichReader extends CMActivity {

    JSWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        findViewById(R.id.secondary_title_back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
        mWebView = new JSWebView(this);
        mWebView.setWebViewClient(new PaperPageClient());
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(mWebView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        load(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent before load keeps getIntent in step with the page now shown.
        setIntent(intent);
        load(intent);
    }

    private void load(Intent intent) {
        String url = intent.getStringExtra("URL");
        // A missing URL closes the activity, also when it comes with a new intent while a page is
        // open.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.secondary_title_text)).setText(JSWebView.getTitleInUrl(url));
        mWebView.loadUrl(url);
    }

    private void goBack() {
        mWebView.loadUrl("javascript:" + mWebView.getJavaScript("c2b_pressGoBack.js"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down, so only onKeyUp acts on it, by calling goBack.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
