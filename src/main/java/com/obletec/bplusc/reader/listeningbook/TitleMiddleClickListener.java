package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * The title opens or closes the chapter list.
 */
class TitleMiddleClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    TitleMiddleClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onShowChapterList();
    }
}
