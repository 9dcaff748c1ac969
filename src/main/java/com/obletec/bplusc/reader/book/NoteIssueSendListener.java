/*
 * Shares the note text to the selected platform from a dialog button. Text of 100 or more
 * characters is cut to its first 99.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

import com.obletec.bplusc.presenter.CommentRequest;

class NoteIssueSendListener implements DialogInterface.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueSendListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {

		String publicDescStr = noteIssue.noteText;

		if (publicDescStr.length() >= 100) {
			publicDescStr = publicDescStr.substring(0, 99);
		}

		// The comment request is created only on first use; later clicks reuse it with the same
		// result handler.
		if (noteIssue.commentPresenter == null) {
			noteIssue.commentPresenter = new CommentRequest(NoteIssue.context, noteIssue.resultHandler);
		}
		
		noteIssue.shareComment(noteIssue.contentId, publicDescStr,
				noteIssue.weiboType);

	}
}
