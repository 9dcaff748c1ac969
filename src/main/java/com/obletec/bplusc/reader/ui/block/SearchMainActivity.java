package com.obletec.bplusc.reader.ui.block;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.norsavio.client.R;

/**
 * The store's full search page: the search block of one channel (extra CHANNEL_NAVIGATION_VIEW,
 * "47" for printed books) with its search classes, under a title bar whose back button closes it.
 */
public class SearchMainActivity extends CMActivity {
	SearchBlockView searchBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View title = LayoutInflater.from(this).inflate(R.layout.common_secondary_title, layout, false);
		((TextView) title.findViewById(R.id.secondary_title_text)).setText(R.string.search_main_title);
		title.findViewById(R.id.secondary_title_back_button).setOnClickListener(
				new FinishClickListener(this));
		title.findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
		layout.addView(title);
		searchBlock = new SearchBlockView(this,
				getIntent().getStringExtra("CHANNEL_NAVIGATION_VIEW"), "SearchMainPage");
		layout.addView(searchBlock.getView());
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		searchBlock.recycle();
		super.onDestroy();
	}
}
