/*
 * Notifies the main screen holder, if one exists, when the keyword box gains focus in a block
 * created with source "BookMainPage" (any case); losing focus does nothing.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenHolder;

/* package */ class SearchFocusChangeListener implements View.OnFocusChangeListener {

	final SearchBlockView owner;

	SearchFocusChangeListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && owner.source.equalsIgnoreCase("BookMainPage")
				&& MainScreenHolder.getInstance() != null) {
			MainScreenHolder.getInstance().onFocusGained();
		}
	}
	
}
