/*
 * Dialog button listener for the chapter list view whose click runs no code, so pressing it leaves
 * the view untouched.
 */
package com.obletec.bplusc.reader;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final ChapterListView listView;

    EmptyDialogClickListener(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
