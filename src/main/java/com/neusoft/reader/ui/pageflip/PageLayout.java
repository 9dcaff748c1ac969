package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the reader's page view over the page background colour.
 */
public class PageLayout extends FrameLayout {
    private View mPageView;

    public PageLayout(Context context) {
        super(context);
    }

    /**
     * Replaces the page view; null leaves the layout empty.
     */
    public void setPageView(View pageView) {
        if (mPageView != null) {
            removeView(mPageView);
        }
        mPageView = pageView;
        if (pageView != null) {
            addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPageBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void release() {
        removeAllViews();
        mPageView = null;
    }
}
