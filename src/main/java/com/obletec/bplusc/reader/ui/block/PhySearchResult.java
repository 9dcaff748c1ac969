/*
 * Builds a title bar, a hint line and a list, then sends the keyword, search type and channel code
 * to a SearchContentPresenter. Its reply reaches showResult through ResultHandler, which fills
 * three parallel lists: the books, their catalog ids and the row texts. A tapped row's position
 * indexes the first two to build the intent for PhysicalBookAbstract.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.presenter.SearchContentPresenter;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The printed books the store finds for a keyword (extras KEYWORD, and SEARCHTYPE: 1 by name,
 * 2 by author, 3 or 6 by either). Tapping a book opens its page.
 */
public class PhySearchResult extends CMActivity implements AdapterView.OnItemClickListener {
	/**
	 * Kept in the same order as the adapter's rows, so a list position is also an index here.
	 */
	private final ArrayList<BookRecord> books = new ArrayList<BookRecord>();
	/** The catalog of each book found, in the same order. */
	private final ArrayList<String> catalogIds = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String keyword = getIntent().getStringExtra("KEYWORD");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View title = LayoutInflater.from(this).inflate(R.layout.common_secondary_title, layout, false);
		((TextView) title.findViewById(R.id.secondary_title_text))
				.setText(getString(R.string.search_result_title, keyword));
		title.findViewById(R.id.secondary_title_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		title.findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
		layout.addView(title);
		hintText = new TextView(this);
		layout.addView(hintText);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		layout.addView(list);
		setContentView(layout);

		Bundle params = new Bundle();
		params.putString("keyword", keyword);
		// Without a SEARCHTYPE extra the search uses 6.
		params.putString("searchType", String.valueOf(getIntent().getIntExtra("SEARCHTYPE", 6)));
		params.putString("channelCode", FileUtils.getChannelCode());
		// The result arrives later on the handler; until then the list and the hint are empty.
		new SearchContentPresenter(this, new ResultHandler(this)).sendRequest(params);
	}

	/** Shows the books of the store's reply, or why there are none. */
	void showResult(int code, ResponseData doc) {
		// All three lists are cleared together so their positions stay aligned; an error reply
		// leaves them empty.
		books.clear();
		catalogIds.clear();
		adapter.clear();
		if (code != 0) {
			// The error code is shown as text through ErrorMessages, and the list stays empty.
			hintText.setText(ErrorMessages.getMessage(String.valueOf(code)));
			return;
		}
		// A successful reply with no document lists nothing and falls through to the none hint.
		if (doc != null) {
			for (ResponseElement e : doc.getElements("Response.SearchContentRsp.ContentList.ContentInfo")) {
				BookRecord book = new BookRecord();
				book.contentId = ContentDocParser.text(e, "contentId");
				book.contentName = ContentDocParser.text(e, "contentName");
				book.author = ContentDocParser.text(e, "authorName");
				books.add(book);
				catalogIds.add(ContentDocParser.text(e, "catalogId"));
				// Row text is the name, two spaces, then the author in brackets: name X and author
				// Y give "X  ( Y )".
				adapter.add(book.contentName + "  ( " + book.author + " )");
			}
		}
		// The hint is cleared once any book is listed.
		hintText.setText(books.isEmpty() ? getString(R.string.search_result_none) : "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookRecord book = books.get(position);
		Intent intent = new Intent(this, PhysicalBookAbstract.class);
		intent.putExtra("SpecialArea_ID", catalogIds.get(position));
		intent.putExtra("CONTENT_ID_TAG", book.contentId);
		startActivity(intent);
	}

	/**
	 * Forwards the reply code in arg1 and the parsed document in obj to showResult.
	 */
	static class ResultHandler extends Handler {
		final PhySearchResult owner;

		ResultHandler(PhySearchResult owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only messages whose what is 92 are handled; any others are ignored.
			if (msg.what == 92) {
				owner.showResult(msg.arg1, (ResponseData) msg.obj);
			}
		}
	}
}
