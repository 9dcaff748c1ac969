/*
 * A frame holding one centred spinner, created hidden. show() makes it visible, and nothing in
 * this class hides it again.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over the reading page while a chapter loads.
 */
public class LoadingOverlay extends FrameLayout {
    public LoadingOverlay(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts GONE, so it takes no space in the layout until show() is called.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
