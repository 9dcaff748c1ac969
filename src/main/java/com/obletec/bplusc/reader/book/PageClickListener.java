package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * A tap in the middle of the page shows the tool bars, or hides them.
 */
class PageClickListener implements View.OnClickListener {
    final BookReader reader;

    PageClickListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.menuController.setVisible(!reader.menuController.isVisible());
    }
}
