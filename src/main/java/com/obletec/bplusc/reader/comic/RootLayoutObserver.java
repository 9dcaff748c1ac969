package com.obletec.bplusc.reader.comic;

import android.view.ViewTreeObserver;

/**
 * Once the page is laid out its height is known: with the toolbars hidden, taps count over all of
 * it.
 */
class RootLayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    final ComicReader reader;

    RootLayoutObserver(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onGlobalLayout() {
        if (reader.comicView != null && !reader.toolbarVisible) {
            reader.clickMinY = 0.0F;
            reader.clickMaxY = reader.comicView.viewHeight;
        }
    }
}
