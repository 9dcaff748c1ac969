/*
 * Dialog button handler that deletes a note from the chapter list view when the network is up;
 * otherwise it only shows a network hint.
 */
package com.obletec.bplusc.reader;

import android.content.DialogInterface;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;
import com.norsavio.client.R;

class NetworkCheckDialogListener implements DialogInterface.OnClickListener {
    final ChapterListView listView;
    final String contentId;

    NetworkCheckDialogListener(ChapterListView listView, String contentId) {
        this.listView = listView;
        this.contentId = contentId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(listView.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            // The delete-notes presenter is created on first use and kept on the view for later
            // deletions.
            if (listView.notePresenter == null) {
                listView.notePresenter = new DeleteUserNotesPresenter(listView.context, listView.handler);
            }
            // The constructor's contentId is passed last, after the view's own contentId.
            listView.sendDeleteNoteRequest(3, listView.contentId, contentId);
        }
    }
}
