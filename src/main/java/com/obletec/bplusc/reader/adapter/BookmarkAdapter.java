/*
 * Adapts a raw list to plain text rows for a list view: each row is a padded TextView whose text
 * comes from rowText, which subclasses override. The list is held by reference, so setItems swaps
 * it and clearItems empties the caller's list in place.
 */
package com.obletec.bplusc.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The chapter list's bookmarks: each row names the chapter and the place in it.
 */
public class BookmarkAdapter extends BaseAdapter {
    private final Context context;
    private final String contentType;
    private ArrayList items;

    public BookmarkAdapter(Context context, ArrayList items, String contentType) {
        this.context = context;
        this.items = items;
        this.contentType = contentType;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; the padding is 12dp, which is 24
        // pixels at density 2.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(rowText(items.get(position)));
        return view;
    }

    /** The row's text for an item of the list. */
    protected CharSequence rowText(Object item) {
        // For a bookmark, audio (type "5") shows seconds, so position 90500 gives 90; other types
        // show a 1-based page, so position 0 gives 1.
        if (item instanceof BookmarkItem) {
            BookmarkItem mark = (BookmarkItem) item;
            // audio books (type 5) keep the place in milliseconds, the others as a page
            return context.getString("5".equals(contentType) ? R.string.bookmark_row_time : R.string.bookmark_row_page,
                    mark.getChapterId(), "5".equals(contentType) ? mark.getPosition() / 1000 : mark.getPosition() + 1);
        }
        // Anything else shows as its string form.
        return String.valueOf(item);
    }
}
