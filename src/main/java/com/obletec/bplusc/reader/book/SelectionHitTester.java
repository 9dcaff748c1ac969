package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;

/**
 * Tells whether a touch falls on a selection picker of the page view, or on its share bar.
 */
class SelectionHitTester {
    final ContentDisplayView view;

    SelectionHitTester(ContentDisplayView view) {
        this.view = view;
    }

    boolean isInside(MotionEvent event) {
        return view.hitTestPicker((int) event.getRawX(), (int) event.getRawY()) != -1;
    }

    boolean isOutside(MotionEvent event) {
        return !view.hitTestShareToolBar(event);
    }
}
