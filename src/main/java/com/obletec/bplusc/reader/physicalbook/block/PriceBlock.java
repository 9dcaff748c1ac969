/*
 * Shows a printed book's price as a block with no rows, titled by the book's name.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.reader.ui.block.ContentListBlock;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The price of a printed book.
 */
public class PriceBlock extends ContentListBlock {

    public PriceBlock(Context context, BookInfo bookInfo, String pageId, String blockId) {
        // The price, formatted into its string resource, goes in the second title argument, and
        // the row list stays empty.
        super(context, bookInfo.getBookName(),
                context.getString(R.string.physical_book_price, bookInfo.getPrice()),
                new ArrayList<String>(), false);
    }
}
