package com.obletec.bplusc.reader.ui.block;

import android.content.Context;

/**
 * The block's own list adapter, with the same rows as the list it shows.
 */
class ChapterListBlockAdapter extends ChapterListAdapter {
    ChapterListBlockAdapter(BookChapterListBlock block, Context context, boolean showPrice) {
        super(block, context, showPrice);
    }
}
