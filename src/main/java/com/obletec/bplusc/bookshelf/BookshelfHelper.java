package com.obletec.bplusc.bookshelf;

import android.content.Context;

/**
 * Lets other screens refresh the launcher's bookshelf; there is none while the launcher is not
 * running.
 */
public class BookshelfHelper {
    private final LocalMainActivity activity;

    private BookshelfHelper(LocalMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Null while no launcher runs.
     */
    public static BookshelfHelper getInstance(Context context) {
        LocalMainActivity activity = LocalMainActivity.getInstance();
        return activity == null ? null : new BookshelfHelper(activity);
    }

    /**
     * Reloads the shelf if it is shown.
     */
    public void refresh() {
        if (activity.isBookShelfShown()) {
            activity.getBookShelf().resetAndRefresh();
        }
    }
}
