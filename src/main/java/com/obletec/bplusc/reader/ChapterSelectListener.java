package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * Told when a chapter is chosen; the intent carries it as the reader's extras.
 */
public interface ChapterSelectListener {
    void onChapterSelected(Intent intent);
}
