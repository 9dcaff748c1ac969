/*
 * Opens the super search screen: stores "entitybook" as the channel, then starts
 * SearchMainActivity with CHANNEL_NAVIGATION_VIEW set to "47". SearchBlockView shows this button
 * only for search type "47".
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/* package */class SuperSearchClickListener implements View.OnClickListener {

	final SearchBlockView owner;

	SuperSearchClickListener(SearchBlockView theOwner) {
		owner = theOwner;
	}

	@Override
	public void onClick(View view) {
		AppConfig.init(owner.context);
		AppConfig.setChannel("entitybook");
		AppConfig.commit();
		Intent intent = new Intent(owner.context, SearchMainActivity.class);
		intent.putExtra("CHANNEL_NAVIGATION_VIEW", "47");
		owner.context.startActivity(intent);
	}
}
