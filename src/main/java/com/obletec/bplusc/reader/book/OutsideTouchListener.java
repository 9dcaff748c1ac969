/*
 * Consumes only ACTION_OUTSIDE touches by returning true for them. Every other event returns
 * false, so normal handling continues.
 */
package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拦截工具条外部的触摸事件
 * 
 */
class OutsideTouchListener implements View.OnTouchListener {
    final ReaderToolsBar owner;

    OutsideTouchListener(ReaderToolsBar owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
    }
}
