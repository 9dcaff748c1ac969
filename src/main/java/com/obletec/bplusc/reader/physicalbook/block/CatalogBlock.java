/*
 * Builds the head block of a printed book's page as a one-row list: the book's name is the title
 * and the author is its only row.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.reader.ui.block.ContentListBlock;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The head of a printed book's page: the book's name over its author.
 */
public class CatalogBlock extends ContentListBlock {

    public CatalogBlock(Context context, String name, BookInfo bookInfo, String pageId,
            String blockId, Handler handler) {
        // The superclass call must come first, so it gets an empty row list with no "more" row;
        // the author row is set right after it.
        super(context, name, name, new ArrayList<String>(), false);
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(context.getString(R.string.physical_book_author, bookInfo.getAuthorName()));
        setRows(rows);
    }
}
