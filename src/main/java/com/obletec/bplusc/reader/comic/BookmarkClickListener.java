package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Adds a bookmark at the page shown.
 */
class BookmarkClickListener implements View.OnClickListener {
    final ComicReader reader;

    BookmarkClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.restorePosition();
    }
}
