/*
 * Click handler that opens the chapter list view's web page through openWebPage, with no other
 * step.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final ChapterListView listView;

    RefreshClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.openWebPage();
    }
}
