package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A long press asks whether to delete the pressed note.
 */
class NoteLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterListView listView;

    NoteLongClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) listView.noteItems.get(position);
        String contentId = listView.contentId;
        String noteId = (String) map.get("noteId");
        listView.showDeleteNoteDialog(3, contentId, noteId);
        // Returning true consumes the long press, so the item click does not also fire on
        // release.
        return true;
    }
}
