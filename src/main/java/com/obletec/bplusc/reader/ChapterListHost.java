package com.obletec.bplusc.reader;

/**
 * An activity that shows a ChapterListView; the list's back key closes it.
 */
public interface ChapterListHost {
    void closeChapterList();
}
