/*
 * Toggles Renren as the share target of the note screen and keeps the platform buttons mutually
 * exclusive. Each click sets weiboType to 5, flips the Renren flag, and updates its icon and the
 * input hint. It then resets any other selected platform to its unselected icon and clears its
 * flag.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.norsavio.client.R;

class NoteIssueRenrenToggleListener implements View.OnClickListener {
	final NoteIssue noteIssue;
	NoteIssueRenrenToggleListener(NoteIssue note) {
		super();
		noteIssue = note;
	}

	@Override
	public void onClick(View arg0) {
		// The type code is set before the toggle, so it stays 5 even when this click deselects
		// Renren.
		noteIssue.weiboType = "5"; // 人人网
		noteIssue.renrenSelected = !noteIssue.renrenSelected;
		if (noteIssue.renrenSelected) {
			noteIssue.renrenButton
					.setBackgroundDrawable(noteIssue.getResources()
							.getDrawable(
									R.drawable.share_weibo_renren));
			noteIssue.noteEditText
					.setHint(noteIssue.getString(R.string.comment_issue_hint)
							+ noteIssue.getString(R.string.comment_issue_renren_hint));
		} else {
			noteIssue.renrenButton
					.setBackgroundDrawable(noteIssue
							.getResources()
							.getDrawable(
									R.drawable.share_weibo_renren_unclick));
			noteIssue.noteEditText
					.setHint(noteIssue.getString(R.string.comment_issue_hint));
		}
		// Clearing the other three flags here means that, after this click, at most one of the
		// four platform flags is true.
		if (noteIssue.sinaSelected) {
			noteIssue.sinaButton
					.setBackgroundDrawable(noteIssue
							.getResources()
							.getDrawable(
									R.drawable.share_weibo_sina_unclick));
			noteIssue.sinaSelected = false;
		}
		if (noteIssue.tencentSelected) {
			noteIssue.tencentButton
					.setBackgroundDrawable(noteIssue
							.getResources()
							.getDrawable(
									R.drawable.share_weibo_tencent_unclick));
			noteIssue.tencentSelected = false;
		}
		if (noteIssue.shuokeSelected) {
			noteIssue.shuokeButton
					.setBackgroundDrawable(noteIssue
							.getResources()
							.getDrawable(
									R.drawable.share_shuoke_unclick));
			noteIssue.shuokeSelected = false;
		}
	}
}
