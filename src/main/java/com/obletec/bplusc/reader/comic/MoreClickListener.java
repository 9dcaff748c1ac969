package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Shows the more panel above the bottom bar.
 */
class MoreClickListener implements View.OnClickListener {
    final ComicReader reader;

    MoreClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toolsBar.showMenu(reader.moreView);
    }
}
