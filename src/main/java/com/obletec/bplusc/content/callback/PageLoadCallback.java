package com.obletec.bplusc.content.callback;

import com.obletec.bplusc.content.model.Page;

/**
 * Told how the load of a page of a ContentSource went (ContentSource.loadPage).
 */
public interface PageLoadCallback {
    /**
     * A step of the load failed with errorCode: a key fetch's code, or 102 when the page is not
     * in the book. May come from the loading thread.
     */
    void notifyError(int errorCode, int index, String pageId);

    /**
     * The load ended, on the main thread: resultCode 0 and page.data holds the page's text; 2 no
     * key, 8 not decrypted, 9 no page, 102 page or content missing.
     */
    void notifyLoaded(Page page, int resultCode, int index, String pageId);
}
