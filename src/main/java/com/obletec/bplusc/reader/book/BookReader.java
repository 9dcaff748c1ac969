package com.obletec.bplusc.reader.book;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

import java.util.ArrayList;

/**
 * The text reader. For now its page shows the book it was opened with (the extras of its
 * intent) and the order results it is handed.
 */
public class BookReader extends CMActivity {
    private static BookReader instance;

    /**
     * Set when an order for this book has been sent.
     */
    public boolean orderRequested;

    private ExtrasView page;

    public static BookReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        page = new ExtrasView(this);
        setContentView(page);
    }

    /**
     * An order for the book was answered with result.
     */
    public void handleOrderResult(String result, int what, Object response) {
        orderRequested = false;
        page.append("\norder: " + result);
    }

    /**
     * Shows or hides the share view of the text selection; the page here has none yet.
     */
    public void setShareVisible(boolean visible) {
    }

    /**
     * The bookmarks of the open book.
     */
    public ArrayList getBookmarkItems() {
        return new ArrayList();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
