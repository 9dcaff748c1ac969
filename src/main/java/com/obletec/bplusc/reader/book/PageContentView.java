/*
 * Holds at most one text panel, sized to fill the frame; setting a new panel or calling release
 * takes the old one out of the layout.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.neusoft.html.LayoutView;

/**
 * The area of the reading page that holds the text panel.
 */
public class PageContentView extends FrameLayout {
    public PageContentView(Context context) {
        super(context);
    }

    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPanel(LayoutView panel) {
        removeAllViews();
        // The cast needs the panel object to be a View at run time.
        addView((View) panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void release() {
        removeAllViews();
    }
}
