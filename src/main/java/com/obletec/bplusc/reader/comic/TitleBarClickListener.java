package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * The progress panel's contents link opens the chapter list.
 */
class TitleBarClickListener implements View.OnClickListener {
    final ComicReader reader;

    TitleBarClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.openChapterList();
    }
}
