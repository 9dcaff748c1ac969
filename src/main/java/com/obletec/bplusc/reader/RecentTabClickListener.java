/*
 * Click handler for the bookmarks tab that puts the chapter list view into bookmarks mode, loads
 * bookmark data and shows the bookmark pane. For content type "1" inside a BookReader, the
 * bookmarks come from the reader and are pushed to the view through onDataResponse. For type "1"
 * in any other context, a RecentReadManager is created on first use or refreshed. The tabs and
 * panes are then switched, hiding the chapter list, page bar and notes pane.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadManager;
import com.norsavio.client.R;

import java.util.ArrayList;

class RecentTabClickListener implements View.OnClickListener {
    final ChapterListView listView;

    RecentTabClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.pageMode = ChapterListView.MODE_BOOKMARKS;
        if ("1".equalsIgnoreCase(listView.contentType)) {
            if (listView.context instanceof BookReader) {
                ArrayList items = ((BookReader) listView.context).getBookmarkItems();
                // Empty bookmark lists are stored as null, the same as in ChapterListReceiver.
                if (items != null && items.size() == 0) {
                    items = null;
                }
                listView.bookmarkItems = items;
                listView.onDataResponse("0", 68, null);
            } else {
                if (listView.bookmarkStore == null) {
                    listView.bookmarkStore = new RecentReadManager(listView.context, listView.contentId, listView.handler);
                } else {
                    listView.bookmarkStore.refresh();
                }
            }
        }
        listView.bookmarkTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_click_color));
        listView.booknoteTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_text_color));
        listView.booknoteTab.setBackgroundDrawable(null);
        listView.chapterListTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_text_color));
        listView.chapterListTab.setBackgroundDrawable(null);
        listView.bookMainLayout.setVisibility(View.GONE);
        listView.mainScrollView.setVisibility(View.GONE);
        listView.pageBar.setVisibility(View.GONE);
        listView.chapterListBottom.setVisibility(View.GONE);
        listView.notesBottom.setVisibility(View.GONE);
        listView.clearBooknoteFlag();
        listView.booknoteLayout.setVisibility(View.GONE);
        listView.bookmarkLayout.setVisibility(View.VISIBLE);
        // This runs for every content type, so a type "1" click inside a BookReader also creates
        // or refreshes the RecentReadManager.
        if (listView.bookmarkStore == null) {
            listView.bookmarkStore = new RecentReadManager(listView.context, listView.contentId, listView.handler);
        } else {
            listView.bookmarkStore.refresh();
        }
        // The placeholder is shown last, after loading has been started.
        listView.showBookmarkPlaceholder();
    }
}
