/*
 * Feeds a book's introduction to ContentListBlock as a single-entry list, with the book's name as
 * the block name; a null introduction gives an empty list and so no rows.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;

import com.obletec.bplusc.presenter.model.BookInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A book page's introduction: the title over the book's introduction text.
 */
public class IntroductionBlock extends ContentListBlock {

    public IntroductionBlock(Context context, String title, boolean more, BookInfo bookInfo,
            String pageId, String blockId) {
        super(context, bookInfo.getBookName(), title, bookInfo.getIntroduction() == null
                ? new ArrayList<String>()
                : new ArrayList<String>(Collections.singletonList(bookInfo.getIntroduction())), more);
    }
}
