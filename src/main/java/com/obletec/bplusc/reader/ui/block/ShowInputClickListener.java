/*
 * On tap, turns the keyword box from its initial unfocusable state into a focusable one, focuses
 * it and opens the soft keyboard with a Done action.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

/* package */class ShowInputClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	ShowInputClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View v) {
		// Clearing focus first makes the following requestFocus a new focus change. This way
		// SearchFocusChangeListener fires even if the box already had focus.
		owner.keyWordEdit.clearFocus();
		owner.keyWordEdit.setFocusable(true);
		owner.keyWordEdit.setFocusableInTouchMode(true);
		owner.keyWordEdit.requestFocus();
		owner.keyWordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		InputMethodManager ipManager = (InputMethodManager) owner.keyWordEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		ipManager.showSoftInput(owner.keyWordEdit, 0);
	}
	
}
