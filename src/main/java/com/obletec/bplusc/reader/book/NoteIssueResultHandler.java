/*
 * Unpacks a result message for the note screen and passes it on. arg1 becomes a status string,
 * what becomes the request code, and obj becomes the response data.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.presenter.xml.ResponseData;

class NoteIssueResultHandler extends Handler {
	final NoteIssue issue;

	NoteIssueResultHandler(NoteIssue noteIssue) {
		// A Handler built with no arguments binds to the looper of the thread that creates it, so
		// handleMessage runs on that thread.
		super();
		issue = noteIssue;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String sendStatus = String.valueOf(msg.arg1);
		Logger.info("NoteIssue", "mHandleResultHandlerSelf status = " + sendStatus);
		ResponseData responseData = (ResponseData) msg.obj;
		int requestCode = msg.what;
		Logger.info("NoteIssue", "mHandleResultHandlerSelf request = "
				+ issue.resultHandler);
		issue.handleResult(sendStatus, requestCode, responseData);
	}
}
