package com.obletec.bplusc.bookshelf;

import android.content.Context;

import java.util.List;

/**
 * The search result grid: shelf cells, never in edit mode.
 */
public class OfflineGridAdapter extends ShelfGridAdapter {

    public OfflineGridAdapter(Context context, List items) {
        super(context, items);
    }

    public void setData(List items) {
        updateData(items, false);
    }
}
