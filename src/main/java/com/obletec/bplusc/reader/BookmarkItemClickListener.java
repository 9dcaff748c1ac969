package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.presenter.parser.BookmarkItem;

/**
 * Opens the tapped bookmark in the reader that hosts the list: the reader is handed the chapter
 * and the place as new extras, and the list closes.
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListView listView;

    BookmarkItemClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof BookmarkItem) || !(listView.context instanceof ReaderCallbacks)) {
            return;
        }
        BookmarkItem mark = (BookmarkItem) item;
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", listView.contentId);
        intent.putExtra("CHAPTER_ID_TAG", mark.getChapterId());
        intent.putExtra("CHAPTER_NUM_TAG", mark.getPosition());
        intent.putExtra("isFromBookMarkList", true);
        ReaderCallbacks reader = (ReaderCallbacks) listView.context;
        reader.closeChapterList();
        reader.onChapterSelected(intent);
    }
}
