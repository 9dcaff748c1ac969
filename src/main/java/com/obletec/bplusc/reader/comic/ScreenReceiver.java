package com.obletec.bplusc.reader.comic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told on com.norsavio.client.COMICREADER that a download finished, so that a chapter now on the
 * device is read from its file.
 */
class ScreenReceiver extends BroadcastReceiver {
    final ComicReader reader;

    ScreenReceiver(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        reader.onDownloadComplete();
    }
}
