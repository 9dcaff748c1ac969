package com.obletec.bplusc.reader.book;

import android.graphics.Rect;

/**
 * The text selection of the page view: whether select mode is on, the page's area, and turning
 * select mode on.
 */
class TextSelection {
    final ContentDisplayView view;

    TextSelection(ContentDisplayView view) {
        this.view = view;
    }

    boolean isSelected() {
        return view.selectable;
    }

    Rect getRegion() {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect;
    }

    void select() {
        view.setSelectable(true);
    }
}
