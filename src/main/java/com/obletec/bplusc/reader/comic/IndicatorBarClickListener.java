package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Takes a click on the progress panel, so that it does not reach the page below.
 */
class IndicatorBarClickListener implements View.OnClickListener {
    final ComicReader reader;

    IndicatorBarClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // the panel's own controls act; the panel itself only keeps the tap
    }
}
