/*
 * Dialog button handler that closes the note screen, handing result code 6 and its launching
 * intent back to the caller before finishing.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;
import android.content.Intent;

class NoteIssueUpdateExitListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueUpdateExitListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
		if (noteIssue.operationType.equals("update")
				&& !noteIssue.contentState.equals("space")) {
		}

		Intent intent = noteIssue.getIntent();
		noteIssue.setResult(6, intent);
		noteIssue.finish();
		return;
	}
}
