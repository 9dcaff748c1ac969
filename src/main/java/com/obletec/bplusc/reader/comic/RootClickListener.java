package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Makes the reading page clickable. Its taps are read in ComicReader.dispatchTouchEvent, which
 * turns pages or shows the toolbars by where the tap lands.
 */
class RootClickListener implements View.OnClickListener {
    final ComicReader reader;

    RootClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // the tap zones are handled in dispatchTouchEvent
    }
}
