package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Loads the chapter again: online from the server, offline from its file.
 */
class RefreshClickListener implements View.OnClickListener {
    final ComicReader reader;

    RefreshClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        if (ComicReader.online) {
            reader.requestPartContent();
            reader.pushRequestMarker();
        } else {
            reader.comicView.refresh(true);
        }
    }
}
