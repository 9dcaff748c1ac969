package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that tells how far it is scrolled from its top, so that a pull-to-refresh around it pulls
 * only while the list is at its top.
 */
public class BlockListView extends ListView {

    public BlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 while the first row is fully shown at the top, else a positive distance in pixels.
     */
    public int getListScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() * first.getHeight() + getPaddingTop() - first.getTop();
    }
}
