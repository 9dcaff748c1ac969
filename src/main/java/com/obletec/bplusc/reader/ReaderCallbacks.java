package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Intent;

/**
 * A reader that hosts a ChapterListView beside its page. Readers override the calls they act on.
 */
public interface ReaderCallbacks extends ChapterListHost {
    default void openChapterList() {
        onShowChapterList();
    }

    default void closeChapterList() {
        onHideChapterList();
    }

    default void onShowChapterList() {
    }

    default void onHideChapterList() {
    }

    default void onChapterListOpened() {
    }

    default void onChapterListClosed() {
    }

    /**
     * A chapter or bookmark of the list was chosen; the intent carries it as the reader's extras.
     */
    void onChapterSelected(Intent intent);

    /**
     * The list's store button leaves the reader.
     */
    default void closeReader() {
        ((Activity) this).finish();
    }
}
