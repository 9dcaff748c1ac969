/*
 * Builds a centred horizontal row holding a back and a forward button of equal width, and hands
 * the row and both buttons to the owner. Two flags, false until a setter runs, decide whether a
 * tap moves the given web view, so until the page reports an open way, taps on that button do
 * nothing.
 */
package com.obletec.bplusc.web.controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obletec.bplusc.web.JSWebView;
import com.norsavio.client.R;

/**
 * The back/forward bar under a browser-like page. The page tells it whether each way is open;
 * a tap on an open button moves the web view through its history.
 */
public class WebViewBarImplBlock {
    private final LinearLayout bar;
    private final ImageButton back;
    private final ImageButton forward;
    /**
     * Written by setBackable and setForwardable and read on each tap; the setters change only the
     * flag and leave the button images as set in the constructor.
     */
    private boolean backable;
    private boolean forwardable;

    public WebViewBarImplBlock(Activity activity, final JSWebView webView) {
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        back = new ImageButton(activity);
        back.setBackgroundResource(R.drawable.browser_button_left_none);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backable) {
                    webView.goBack();
                }
            }
        });
        forward = new ImageButton(activity);
        forward.setBackgroundResource(R.drawable.browser_button_right_none);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forwardable) {
                    webView.goForward();
                }
            }
        });
        // Width 0 with weight 1 on both buttons splits the row's width equally between them.
        bar.addView(back, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(forward, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * The caller adds this view to its own layout; the constructor gives it LinearLayout
     * parameters of full width and wrapped height.
     */
    public View getWebViewBar() {
        return bar;
    }

    public ImageButton getBack() {
        return back;
    }

    public ImageButton getForward() {
        return forward;
    }

    public void setBackable(boolean backable) {
        this.backable = backable;
    }

    public void setForwardable(boolean forwardable) {
        this.forwardable = forwardable;
    }
}
