/*
 * A click opens the reader's chapter list; which view was clicked is ignored.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Opens the chapter list.
 */
class ChapterClickListener implements View.OnClickListener {
    final ComicReader reader;

    ChapterClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.openChapterList();
    }
}
