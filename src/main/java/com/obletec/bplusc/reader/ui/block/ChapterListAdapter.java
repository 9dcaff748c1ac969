/*
 * Builds its rows from the block's presenter on each call, so the count follows whatever the
 * presenter holds at that moment.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.AbstractInfo;

/**
 * The rows of a BookChapterListBlock: the latest chapter's name, then the content's introduction
 * when the block has one.
 */
class ChapterListAdapter extends BaseAdapter {
    final BookChapterListBlock block;
    final Context context;
    final boolean showPrice;

    ChapterListAdapter(BookChapterListBlock block, Context context, boolean showPrice) {
        this.block = block;
        this.context = context;
        this.showPrice = showPrice;
    }

    @Override
    public int getCount() {
        // There are two rows only when the presenter is an AbstractInfo with a non-null intro;
        // otherwise there is just the chapter row.
        return block.presenter instanceof AbstractInfo && ((AbstractInfo) block.presenter).intro != null ? 2 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 1 exists only when getCount returned 2, so the cast succeeds then.
        return position == 0 ? block.presenter.getChapterName() : ((AbstractInfo) block.presenter).intro;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp, for example 12 pixels at density 1.5.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Recycled TextViews are reused, so the text and padding are set every time.
        view.setText((String) getItem(position));
        return view;
    }
}
