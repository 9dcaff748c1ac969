package com.obletec.bplusc.reader.widget;

/**
 * Told when the user moves to another page of a paged list or a book.
 */
public interface PageChangeListener {
    /**
     * @param page the 1-based page chosen
     * @param count the number of pages, or of items on a page
     */
    void onPageSelected(int page, int count);

    default void onNextPage() {
    }

    default void onPrevPage() {
    }
}
