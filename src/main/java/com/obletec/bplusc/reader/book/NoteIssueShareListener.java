/*
 * Opens the BSView screen to continue sharing the note. It passes the selected platform type, the
 * note's content id, and the note text, cut to 99 characters when it has 100 or more.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;
import android.content.Intent;

import com.obletec.bplusc.web.BSView;

class NoteIssueShareListener implements DialogInterface.OnClickListener {

	final NoteIssue noteIssue;
	NoteIssueShareListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch) {
		String shareminContent = noteIssue.noteText;

		if (shareminContent.length() >= 100) {
			shareminContent = shareminContent.substring(0, 99);
		}

		// The note screen is the launching context, so BSView opens on top of it as a new
		// activity.
		Intent intent = new Intent(noteIssue, BSView.class);
		intent.putExtra("CONTINUE_SHARE_TAG", "CONTINUE_SHARE_TAG");
		intent.putExtra("WEIBO_LIST_TAG", noteIssue.weiboType);
		intent.putExtra("CONTENT_TAG", shareminContent);
		intent.putExtra("CONTENT_ID_TAG", noteIssue.contentId);
		intent.putExtra("CONTINUE_SHARE_TAG", "noteIssue");
		noteIssue.startActivity(intent);
	}
}
