package com.obletec.bplusc.presenter;

/**
 * The reader that asks for content.
 */
public enum ReaderType {
    BOOK_READER,
    LISTENING_BOOK;
}
