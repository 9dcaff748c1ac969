/*
 * Login callback that retries a note submission after a successful login, showing progress first.
 * It acts only for request codes 89 and 88.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

class NoteIssueResendListener implements LoginCallback {
	final NoteIssue noteIssue;
	final int requestCode;
	NoteIssueResendListener(NoteIssue note, int requetCode) {
		super();
		noteIssue = note;
		requestCode = requetCode;
	}

	@Override
	public void resendRequest(boolean result) {
		if (result
				&& (requestCode == 89
						|| requestCode == 88)) {
			noteIssue.showProgress();
			noteIssue.submitNote();
		}

	}
}
