/*
 * Forwards any click on the view it is set on to the held activity's exitToPreviousView and does
 * nothing else.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class TitleBackClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    TitleBackClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitToPreviousView();
    }
}
