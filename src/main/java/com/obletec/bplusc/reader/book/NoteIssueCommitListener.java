/*
 * Shares the current note text to the selected platform when the dialog button is pressed.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.presenter.CommentRequest;

class NoteIssueCommitListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueCommitListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
		String publicDescStr = noteIssue.noteText;
		Logger.debug("NoteIssue",
				"" + noteIssue.noteText.length());
		// Text of 100 or more characters is cut to its first 99 before sharing; the full text
		// stays in noteText.
		if (publicDescStr.length() >= 100) {
			publicDescStr = publicDescStr.substring(0, 99);
		}

		// The comment request is created once on first use and reused on later clicks. It is bound
		// to the shared static context and the screen's result handler.
		if (noteIssue.commentPresenter == null) {
			noteIssue.commentPresenter = new CommentRequest(NoteIssue.context, noteIssue.resultHandler);
		}
		
		noteIssue.shareComment(noteIssue.contentId, publicDescStr,
				noteIssue.weiboType);
	}
}
