/*
 * Switches the owning search view to the all-classes option and redraws the three radio images so
 * only that option shows as checked. The same listener is attached to the option's layout, image
 * and text.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.norsavio.client.R;

/* package */class AllClassClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	AllClassClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View view) {
		String channelID = AppConfig.getChannel();
		// Search type "47", or a stored channel of "entitybook" (written whenever a search or
		// super search starts), selects block type 3; anything else selects 6, as the
		// constructor's default does.
		if ("47".equals(owner.searchType) || channelID.equals("entitybook")) {
			owner.blockType = 3;
		} else {
			owner.blockType = 6;
		}
		owner.allClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_checked));
		owner.nameClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
		owner.authorClassImage.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.radiobutton_not_checked));
	}
	
}
