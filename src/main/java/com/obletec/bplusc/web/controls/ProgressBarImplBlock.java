package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obletec.bplusc.web.BPlusCWebView;

/**
 * The thin load-progress bar over the top of a web view. It follows the view's loading as its
 * chrome client and hides at 100%, or always when the view asks for no progress.
 */
public class ProgressBarImplBlock extends WebChromeClient {
    private final ProgressBar progressBar;

    public ProgressBarImplBlock(Context context, WebView webView) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (4 * context.getResources().getDisplayMetrics().density), Gravity.TOP));
        progressBar.setVisibility(View.GONE);
        webView.setWebChromeClient(this);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        boolean hidden = view instanceof BPlusCWebView && ((BPlusCWebView) view).getIsNeedHideProgress();
        if (hidden || newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }
}
