package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;

/**
 * Runs after login and opens NoteIssue on a new note holding the selected text; the result
 * returns with request code 10.
 */
class AddNoteTask extends LoginTask {
    final BookReader reader;
    final String text;

    AddNoteTask(BookReader reader, String text) {
        this.reader = reader;
        this.text = text;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(reader, NoteIssue.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("NOTE_CONTENT_ID", text);
        reader.startActivityForResult(intent, 10);
    }
}
