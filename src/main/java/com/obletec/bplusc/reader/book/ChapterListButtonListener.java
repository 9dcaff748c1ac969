/*
 * Routes clicks from the reader's tool bar. The chapter list button opens the chapter list, and
 * any other view this listener is attached to hides the menu and then adds a bookmark.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.norsavio.client.R;

/**
 * The tool bar's chapter list and bookmark buttons.
 */
class ChapterListButtonListener implements View.OnClickListener {
    final BookReader reader;

    ChapterListButtonListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reader_chapter_list) {
            reader.openChapterList();
        } else {
            reader.menuController.hide();
            reader.addBookmark();
        }
    }
}
