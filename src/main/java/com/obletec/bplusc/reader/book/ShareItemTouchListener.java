/*
 * Gives a ShareDialog row a pressed background during a touch. On ACTION_UP or ACTION_CANCEL it
 * restores the background saved on ACTION_DOWN.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.norsavio.client.R;

/**
 * 点击分享列表中的条目时，相应背景改变
 * 
 */
class ShareItemTouchListener implements View.OnTouchListener {
    final ShareDialog dialog;
    /**
     * One instance serves every row, so this holds the background of whichever row was pressed
     * last.
     */
    Drawable savedBackground;

    ShareItemTouchListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
            savedBackground = v.getBackground();
            v.setBackgroundResource(R.drawable.list_selector_background_pressed1);
            break;

        case MotionEvent.ACTION_UP:
            v.setBackgroundDrawable(savedBackground);
            break;
        case MotionEvent.ACTION_CANCEL:
            v.setBackgroundDrawable(savedBackground);
            break;
        default:
            break;
        }
        // Returning false lets the row's own click handling still run.
        return false;
    }

}
