/*
 * Click handler for the chapter-list tab. It puts the chapter list view into chapters mode,
 * highlights this tab and dims the bookmark and notes tabs. It shows the chapter list and its
 * bottom bar, hides the bookmark and notes panes, clears both pane flags and redraws.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.norsavio.client.R;

class ChapterTabClickListener implements View.OnClickListener {
    final ChapterListView listView;

    ChapterTabClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.pageMode = ChapterListView.MODE_CHAPTERS;
        listView.chapterListTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_click_color));
        listView.bookmarkTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_text_color));
        listView.bookmarkTab.setBackgroundDrawable(null);
        listView.booknoteTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_text_color));
        listView.booknoteTab.setBackgroundDrawable(null);
        listView.bookMainLayout.setVisibility(View.VISIBLE);
        listView.mainScrollView.setVisibility(View.VISIBLE);
        listView.chapterListBottom.setVisibility(View.VISIBLE);
        listView.notesBottom.setVisibility(View.GONE);
        listView.bookmarkLayout.setVisibility(View.GONE);
        listView.booknoteLayout.setVisibility(View.GONE);
        // Both flags are cleared before updateView, so the redraw runs with pageMode already set
        // to chapters.
        listView.clearBookmarkFlag();
        listView.clearBooknoteFlag();
        listView.updateView();
    }
}
