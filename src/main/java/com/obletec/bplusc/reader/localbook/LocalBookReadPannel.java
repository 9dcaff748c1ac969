package com.obletec.bplusc.reader.localbook;

import android.content.Context;

import com.neusoft.html.ReadPannel;
import com.obletec.bplusc.reader.compose.ComposedPage;

/**
 * The reading panel of a book read offline (ContentDisplayView builds it when the book is not
 * online; the local-file reader too): the online panel's page view, selection, font, line
 * spacing and touch, handed the ComposedPage itself, whose engine page it shows.
 */
public class LocalBookReadPannel extends ReadPannel {

    public LocalBookReadPannel(Context context) {
        super(context);
    }

    /**
     * content is the ComposedPage to show.
     */
    @Override
    public void setPageContent(Object content, boolean isTagArray) {
        super.setPageContent(content instanceof ComposedPage ? ((ComposedPage) content).getPageData()
                : content, isTagArray);
    }
}
