/*
 * Passes the chosen chapter's Intent, unchanged, to the comic reader's onChapterSelected, which
 * does the work.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Intent;

import com.obletec.bplusc.reader.ChapterSelectListener;

class ChapterSelectHandler implements ChapterSelectListener {
    final ComicReader reader;

    ChapterSelectHandler(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onChapterSelected(Intent intent) {
        reader.onChapterSelected(intent);
    }
}
