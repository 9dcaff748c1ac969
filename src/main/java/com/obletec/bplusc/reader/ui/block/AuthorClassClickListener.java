/*
 * Selects the author option on the owning search view: block type 2, which startSearch later sends
 * as SEARCHTYPE, with the author radio image checked and the other two unchecked.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.norsavio.client.R;

/* package */class AuthorClassClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	AuthorClassClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View view) {
		owner.blockType = 2;
		owner.allClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
		owner.nameClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
		owner.authorClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_checked));
	}
	
}
