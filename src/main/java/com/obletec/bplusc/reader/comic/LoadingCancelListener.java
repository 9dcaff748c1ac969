/*
 * Cancelable for the chapter's loading dialog; cancelling calls exitReader, so the user leaves the
 * reader rather than staying on an empty page.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.view.Cancelable;

/**
 * Cancelling the chapter's loading leaves the reader.
 */
class LoadingCancelListener implements Cancelable {
    final ComicReader reader;

    LoadingCancelListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void cancel() {
        reader.exitReader();
    }
}
