/*
 * On long press, makes the keyword box focusable again (initViews leaves it unfocusable), focuses
 * it, gives the keyboard a Done action and moves the cursor after any existing text.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;
import android.view.inputmethod.EditorInfo;

/* package */class EditLongClickListener implements View.OnLongClickListener {

	final SearchBlockView owner;

	EditLongClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public boolean onLongClick(View v) {
		owner.keyWordEdit.setFocusable(true);
		owner.keyWordEdit.setFocusableInTouchMode(true);
		owner.keyWordEdit.requestFocus();
		owner.keyWordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// With empty text the cursor already sits at position 0, so setSelection is called only
		// when there is text.
		if(owner.keyWordEdit.getText().length() != 0)
			owner.keyWordEdit.setSelection(owner.keyWordEdit.getText().length());
		
		// false才会弹出出长按上下文菜单和光标
		return false;
	}
	
}
