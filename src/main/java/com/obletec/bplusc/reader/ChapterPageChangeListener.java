/*
 * Page-bar listener that moves the chapter list view between pages of its chapters or notes pane.
 * Each of the three callbacks first blocks paging while offline and shows a network hint instead.
 * A page change keeps the old index in the matching saved field, updates the current index, then
 * reloads: chapters through loadChapters, notes through ensureLogin. Next and previous keep the
 * index within 1..totalPageNum and give the page bar a page size of 20.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

class ChapterPageChangeListener implements PageChangeListener {
    final ChapterListView listView;

    ChapterPageChangeListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onPageSelected(int page, int count) {
        // Offline paging goes ahead only when the content type is "1" and isOnline is false.
        if (!NetStateManager.isNetWorkConnected()
                && (listView.isOnline || !"1".equalsIgnoreCase(listView.contentType))) {
            Toast.makeText(listView.context, listView.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else if (listView.pageMode == ChapterListView.MODE_CHAPTERS) {
            // Reselecting the current page does nothing. Otherwise the old index is saved first,
            // so moving from page 2 to page 5 leaves savedChapterPage at 2.
            if (listView.chapterPageIndex != page) {
                listView.updatePageBarButtons();
                listView.savedChapterPage = listView.chapterPageIndex;
                listView.chapterPageIndex = page;
                listView.loadChapters();
            }
        } else if (listView.pageMode == ChapterListView.MODE_NOTES) {
            if (listView.notePageIndex != page) {
                listView.updatePageBarButtons();
                listView.savedNotePage = listView.notePageIndex;
                listView.notePageIndex = page;
                listView.ensureLogin();
            }
        }
    }

    @Override
    public void onNextPage() {
        if (!NetStateManager.isNetWorkConnected()
                && (listView.isOnline || !"1".equalsIgnoreCase(listView.contentType))) {
            Toast.makeText(listView.context, listView.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else {
            if (listView.pageMode == ChapterListView.MODE_CHAPTERS) {
                // An index below 1 is lifted to 1 first, so the increment reaches page 2 at least.
                if (listView.chapterPageIndex < 1) {
                    listView.chapterPageIndex = 1;
                }
                listView.savedChapterPage = listView.chapterPageIndex;
                listView.chapterPageIndex++;
                // Past the last page the index is pulled back and nothing reloads. With 3 pages,
                // "next" from page 3 stays on 3, yet savedChapterPage already holds 3.
                if (listView.chapterPageIndex > listView.totalPageNum) {
                    listView.chapterPageIndex = listView.totalPageNum;
                    return;
                } else {
                    // The bar is redrawn for the new page before the chapters are fetched.
                    listView.pageBar.loadPage(listView.startIndex, 20, listView.chapterPageIndex);
                    listView.loadChapters();
                    return;
                }
            }
            // The notes pane uses the same clamp-then-advance rule, but reloads through
            // ensureLogin instead of loadChapters.
            if (listView.pageMode == ChapterListView.MODE_NOTES) {
                if (listView.notePageIndex < 1) {
                    listView.notePageIndex = 1;
                }
                listView.savedNotePage = listView.notePageIndex;
                listView.notePageIndex++;
                if (listView.notePageIndex > listView.totalPageNum) {
                    listView.notePageIndex = listView.totalPageNum;
                    return;
                } else {
                    listView.pageBar.loadPage(listView.startIndex, 20, listView.notePageIndex);
                    listView.ensureLogin();
                }
            }
        }
    }

    @Override
    public void onPrevPage() {
        Logger.info("ChapterListView", "BookChapterList.gotoPrevChapter() entered, isOnLine=" + listView.isOnline);
        if (!NetStateManager.isNetWorkConnected()
                && (listView.isOnline || !"1".equalsIgnoreCase(listView.contentType))) {
            Toast.makeText(listView.context, listView.context.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        } else if (listView.pageMode == ChapterListView.MODE_CHAPTERS) {
            // Stepping back from page 1 clamps to 1 and neither redraws the bar nor reloads.
            listView.savedChapterPage = listView.chapterPageIndex;
            listView.chapterPageIndex--;
            if (listView.chapterPageIndex < 1) {
                listView.chapterPageIndex = 1;
            } else {
                listView.pageBar.loadPage(listView.startIndex, 20, listView.chapterPageIndex);
                listView.loadChapters();
            }
        } else if (listView.pageMode == ChapterListView.MODE_NOTES) {
            // From notes page 4 the index becomes 3, the bar moves, and the notes reload through
            // ensureLogin.
            listView.savedNotePage = listView.notePageIndex;
            listView.notePageIndex--;
            if (listView.notePageIndex < 1) {
                listView.notePageIndex = 1;
            } else {
                listView.pageBar.loadPage(listView.startIndex, 20, listView.notePageIndex);
                listView.ensureLogin();
            }
        }
    }
}
