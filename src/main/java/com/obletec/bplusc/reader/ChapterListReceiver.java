/*
 * Broadcast receiver that refreshes the chapter list view when the chapter-list page action
 * arrives, and turns dialogs off for any other action. On a match it reloads the active pane. For
 * content type "1", bookmarks are read from the hosting BookReader when the context is one. For
 * other types they come from a RecentReadManager that is created on first use. The notes pane is
 * left untouched, and any other mode reloads chapters.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadManager;

import java.util.ArrayList;

class ChapterListReceiver extends BroadcastReceiver {
    final ChapterListView listView;

    ChapterListReceiver(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("CHAPTER_LIST_PAGE_listenlistencpxy")) {
            listView.showDialogs = true;
            if (listView.pageMode == ChapterListView.MODE_BOOKMARKS) {
                if ("1".equalsIgnoreCase(listView.contentType)) {
                    if (listView.context instanceof BookReader) {
                        ArrayList items = ((BookReader) listView.context).getBookmarkItems();
                        // An empty bookmark list is normalized to null before it is handed to the
                        // view.
                        if (items != null && items.size() == 0) {
                            items = null;
                        }
                        listView.bookmarkItems = items;
                        listView.onDataResponse("0", 68, null);
                    }
                } else {
                    if (listView.bookmarkStore == null) {
                        listView.bookmarkStore = new RecentReadManager(listView.context, listView.contentId, listView.handler);
                    }
                    listView.bookmarkStore.refresh();
                }
            } else if (listView.pageMode != ChapterListView.MODE_NOTES) {
                // No second load starts while a refresh is flagged or a request is pending. The
                // spinner is shown only when the request is pending and no refresh is flagged.
                if (listView.needsRefresh || listView.requestPending) {
                    if (!listView.needsRefresh) {
                        listView.showProgress();
                    }
                } else {
                    listView.loadChapters();
                }
            }
        } else {
            listView.showDialogs = false;
        }
    }
}
