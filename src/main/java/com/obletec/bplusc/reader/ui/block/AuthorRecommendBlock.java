/*
 * Wraps a list of BookRecords in a BookAdapter and shows it in a Gallery added to the block's
 * rootView. The click listener receives both the block and the gallery.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.view.BaseSearchView;

import java.util.List;

/**
 * A block of a store page showing an author's other books in a gallery; tapping the selected book
 * opens its page (GalleryItemClickListener).
 */
public class AuthorRecommendBlock extends BaseSearchView {
	final Context context;
	final String specialAreaId;
	final String pageId;
	final String blockId;
	final BookAdapter adapter;

	public AuthorRecommendBlock(Context context, String title, List<BookRecord> books,
			String specialAreaId, String pageId, String blockId) {
		super(context, title, false);
		this.context = context;
		this.specialAreaId = specialAreaId;
		this.pageId = pageId;
		this.blockId = blockId;
		// The adapter holds the caller's list itself, so a position in the gallery is an index
		// into that list.
		adapter = new BookAdapter(context, books);
		Gallery gallery = new Gallery(context);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new GalleryItemClickListener(this, gallery));
		rootView.addView(gallery);
	}

	/** The books of the gallery, one name each. */
	static class BookAdapter extends BaseAdapter {
		private final Context context;
		private final List<BookRecord> books;

		BookAdapter(Context context, List<BookRecord> books) {
			this.context = context;
			this.books = books;
		}

		BookRecord getItemAt(int position) {
			return books.get(position);
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list order changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it is a TextView; otherwise a fresh one is made.
			TextView view = convertView instanceof TextView ? (TextView) convertView
					: new TextView(context);
			view.setText(getItemAt(position).contentName);
			// Padding is 16 raw pixels, not scaled by screen density as the other blocks do.
			view.setPadding(16, 16, 16, 16);
			return view;
		}
	}
}
