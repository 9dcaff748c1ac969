package com.obletec.bplusc.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a bottom-bar button while it is held down; the click itself is left to the click listener.
 */
class BottomBarTouchListener implements View.OnTouchListener {
    final BottomBar bar;

    BottomBarTouchListener(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.6F);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1.0F);
        }
        return false;
    }
}
