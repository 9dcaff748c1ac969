/*
 * Runs a search from the search icon. It focuses the keyword box, makes both input-method hide
 * calls with the box's window token, then passes the box to startSearch. startSearch checks the
 * text and opens the results screen.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/* package */class SearchClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	SearchClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View view) {
		owner.keyWordEdit.requestFocus();
		InputMethodManager ipManager = (InputMethodManager) owner.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		ipManager.hideSoftInputFromWindow(owner.keyWordEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		ipManager.hideSoftInputFromInputMethod(
				owner.keyWordEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		owner.startSearch(owner.keyWordEdit);
	}
	
}
