package com.obletec.bplusc.reader.ui.block;

import android.view.View;

/* package */class CleanClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	CleanClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View view) {
		// Empties the keyword box; the watcher then hides this button.
		owner.keyWordEdit.setText("");
	}
}
