/*
 * Click handler for the notes tab. It switches the chapter list view to notes mode on page 1 and
 * calls ensureLogin. It highlights this tab and dims the others. It hides the chapter list, page
 * bar and bookmark pane, and shows the notes pane with its bottom bar.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.norsavio.client.R;

class PageTabClickListener implements View.OnClickListener {
    final ChapterListView listView;

    PageTabClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.pageMode = ChapterListView.MODE_NOTES;
        // Each visit to the notes tab starts at page 1 rather than the notes page viewed last.
        listView.notePageIndex = 1;
        listView.ensureLogin();
        listView.booknoteTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_click_color));
        listView.bookmarkTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_text_color));
        listView.bookmarkTab.setBackgroundDrawable(null);
        listView.chapterListTab.setTextColor(listView.getResources().getColor(R.color.booklist_title_text_color));
        listView.chapterListTab.setBackgroundDrawable(null);
        listView.bookMainLayout.setVisibility(View.GONE);
        listView.mainScrollView.setVisibility(View.GONE);
        listView.pageBar.setVisibility(View.GONE);
        listView.chapterListBottom.setVisibility(View.GONE);
        listView.notesBottom.setVisibility(View.VISIBLE);
        listView.clearBookmarkFlag();
        listView.bookmarkLayout.setVisibility(View.GONE);
        listView.booknoteLayout.setVisibility(View.VISIBLE);
    }
}
