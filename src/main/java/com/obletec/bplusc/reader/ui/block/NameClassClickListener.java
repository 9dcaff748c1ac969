/*
 * Selects the book-name option on the owning search view: block type 1, which startSearch later
 * sends as SEARCHTYPE, with the name radio image checked and the other two unchecked.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.norsavio.client.R;

/* package */ class NameClassClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	NameClassClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View view) {
		owner.blockType = 1;
		owner.allClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
		owner.nameClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_checked));
		owner.authorClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
	}
	
}
