/*
 * Dialog button handler that finishes the note screen when clicked, which closes that activity.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

class NoteIssueCloseListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueCloseListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
		noteIssue.finish();
	}
}
