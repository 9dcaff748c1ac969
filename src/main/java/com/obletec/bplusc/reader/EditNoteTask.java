/*
 * Login-gated step that opens the note editor for an existing note. It packs the content id, note
 * text and note id into an intent and marks it as an update. It then starts NoteIssue from the
 * hosting BookReader with request code 10, so the result comes back to that reader.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.NoteIssue;

class EditNoteTask extends LoginTask {
    final NoteItemClickListener owner;
    final String contentId;
    final String noteContent;
    final String noteId;

    EditNoteTask(NoteItemClickListener owner, String contentId, String noteContent, String noteId) {
        this.owner = owner;
        this.contentId = contentId;
        this.noteContent = noteContent;
        this.noteId = noteId;
    }

    @Override
    public void execute() {
        Intent editIntent = new Intent(owner.listView.context, NoteIssue.class);
        editIntent.putExtra("CONTENT_ID_TAG", contentId);
        editIntent.putExtra("NOTE_CONTENT_ID", noteContent);
        editIntent.putExtra("NOTE_ID_TAG", noteId);
        editIntent.putExtra("mIsUpdateFlag", "update");
        ((BookReader) owner.listView.context).startActivityForResult(editIntent, 10);
    }
}
