package com.obletec.bplusc.content;

import java.util.Vector;

/**
 * The content of a book read offline, as the chapter list and the reader's images take it; the
 * screen that opens such a book hands one in (ChapterListView.setChapterListCallback,
 * PageDataProvider.setSource).
 */
public abstract class ContentSource {

    /**
     * Element 0 is the list of chapter records from start, at most count of them; element 1 the
     * Integer count of all chapters.
     */
    public abstract Vector getChapters(int start, int count);

    /**
     * The bytes stored under key (an image's path in the book), or null.
     */
    public abstract byte[] getData(String key);

    public abstract void close();
}
