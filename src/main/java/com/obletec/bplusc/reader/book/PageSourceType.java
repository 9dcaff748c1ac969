package com.obletec.bplusc.reader.book;

/**
 * Where the pages of a book come from: the store, chapter by chapter, or a downloaded file read
 * through a ContentSource.
 */
public enum PageSourceType {
    ONLINE, OFFLINE
}
