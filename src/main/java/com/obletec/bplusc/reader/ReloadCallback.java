/*
 * Retries a failed chapter-list request once the user agrees: the stored request type picks which
 * ChapterListView action runs again, and declining does nothing.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Repeats the chapter list's request that failed on the network, by its request type.
 */
class ReloadCallback implements LoginCallback {
    final ChapterListView listView;
    final int requestType;

    ReloadCallback(ChapterListView listView, int requestType) {
        this.listView = listView;
        this.requestType = requestType;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (!resend) {
            return;
        }
        // Any type other than these three, or 68 without a bookmark store, is dropped silently.
        if (requestType == 67) {
            listView.loadChapters();
        } else if (requestType == 68 && listView.bookmarkStore != null) {
            listView.bookmarkStore.refresh();
        } else if (requestType == 91) {
            listView.ensureLogin();
        }
    }
}
