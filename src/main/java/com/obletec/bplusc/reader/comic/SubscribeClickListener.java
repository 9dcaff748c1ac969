/*
 * Click handler that sends the reader's catalog subscribe request directly, with no sign-in check
 * here.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Subscribes to the comic's catalog.
 */
class SubscribeClickListener implements View.OnClickListener {
    final ComicReader reader;

    SubscribeClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.requestSubscribeCatalog();
    }
}
