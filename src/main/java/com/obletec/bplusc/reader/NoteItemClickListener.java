/*
 * Tapping a note row reads noteContent and noteId from that row's map in noteItems. It then opens
 * the editor through an EditNoteTask run by LoginHelper.login.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.login.LoginHelper;

import java.util.Map;

class NoteItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListView listView;

    NoteItemClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes noteItems directly, so adapter rows must keep the same order
        // as that list.
        Map<String, Object> map = (Map<String, Object>) listView.noteItems.get(position);
        String contentId = listView.contentId;
        String noteContent = (String) map.get("noteContent");
        String noteId = (String) map.get("noteId");
        LoginHelper.login(
                listView.context,
                new EditNoteTask(this, contentId, noteContent, noteId));
    }
}
