/*
 * Dialog button handler that returns result code 6, together with the intent that launched the
 * note screen, and then finishes the screen.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;
import android.content.Intent;

class NoteIssueDoneListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	
	NoteIssueDoneListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
		Intent intent = noteIssue.getIntent();
		noteIssue.setResult(6, intent);
		noteIssue.finish();
	}
}
