/*
 * Deletes the note after confirmation. A click while a request is in flight is ignored. Otherwise
 * progress is shown, a new delete presenter is built on every click, and sendNoteRequest runs with
 * 3, the content id and the note id.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;

class NoteIssueSubmitListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueSubmitListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
		if (noteIssue.isRequesting()) {
			return;
		}

		noteIssue.showProgress();

		noteIssue.deletePresenter = new DeleteUserNotesPresenter(
				NoteIssue.context, noteIssue.resultHandler);
		noteIssue.sendNoteRequest(3,
				noteIssue.contentId, noteIssue.noteId);
	}
}
