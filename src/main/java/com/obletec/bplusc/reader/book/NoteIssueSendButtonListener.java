/*
 * Checks the note text and submits it when the send button is tapped.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

class NoteIssueSendButtonListener implements View.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueSendButtonListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(View arg0) {

		// The trimmed text is stored back, so a note made only of spaces counts as empty; it shows
		// a toast and nothing is submitted.
		noteIssue.noteText = noteIssue.noteEditText.getText().toString().trim();
		String submitStr = noteIssue.noteText;
		if (submitStr == null || submitStr.equals("")) {
			Toast.makeText(noteIssue,
					R.string.note_issue_empty,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Only non-empty text is escaped. The escaped form is what submitNote and the share
			// listeners read later.
			noteIssue.noteText = StringUtils.escape(submitStr);
		}
		noteIssue.showProgress();

		noteIssue.submitNote();

		return;
	}
}
