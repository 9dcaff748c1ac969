/*
 * Watches a SearchBlockView's keyword box and acts only after each edit, toggling the owner's
 * clear button; the other two callbacks do nothing.
 */
package com.obletec.bplusc.reader.ui.block;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/* package */class SearchTextWatcher implements TextWatcher {

	/**
	 * The owner whose cleanButton this watcher shows and hides.
	 */
	final SearchBlockView owner;

	SearchTextWatcher(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows only while the box holds text.
		owner.cleanButton.setVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
	}
}
