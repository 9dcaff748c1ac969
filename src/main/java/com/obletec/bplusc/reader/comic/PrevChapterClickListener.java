/*
 * Click handler that calls the reader's gotoPrevChapter and does nothing else.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Opens the previous chapter.
 */
class PrevChapterClickListener implements View.OnClickListener {
    final ComicReader reader;

    PrevChapterClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.gotoPrevChapter();
    }
}
