/*
 * Hides the soft keyboard when Enter is pressed in the keyword box and consumes that key, so Enter
 * inserts no newline; every other key is passed on by returning false.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/* package */class EnterKeyListener implements View.OnKeyListener {

	final SearchBlockView owner;

	EnterKeyListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// The event action is not checked, so both the down and up events of Enter reach this
		// branch.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) owner.keyWordEdit
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(owner.keyWordEdit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		return false;
	}
}
