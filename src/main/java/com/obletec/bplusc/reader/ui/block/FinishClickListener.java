/*
 * Closes the owning SearchMainActivity by calling finish when the attached view is clicked.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

/* package */class FinishClickListener implements View.OnClickListener {

	final SearchMainActivity activity;

	FinishClickListener(SearchMainActivity theActivity) {
		activity = theActivity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
	
}
