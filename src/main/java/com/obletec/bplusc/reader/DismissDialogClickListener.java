/*
 * Dialog button handler whose click only dismisses the dialog it was built with, leaving the
 * product screen open.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class DismissDialogClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;
    final DialogBuilder dialog;

    DismissDialogClickListener(ChapterProductInfo activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
