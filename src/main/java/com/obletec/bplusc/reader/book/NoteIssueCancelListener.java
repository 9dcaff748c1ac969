/*
 * Dialog click handler that keeps a reference to the note screen but takes no action when clicked.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

class NoteIssueCancelListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueCancelListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
	}
}
