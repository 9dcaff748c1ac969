/*
 * Back-button handler that asks the hosting reader, cast to ReaderCallbacks, to close, then hides
 * the list view's progress indicator.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class ReaderBackClickListener implements View.OnClickListener {
    final ChapterListView listView;

    ReaderBackClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        ((ReaderCallbacks) listView.context).closeReader();
        listView.dismissProgress();
    }
}
