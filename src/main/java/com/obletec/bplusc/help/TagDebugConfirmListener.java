/*
 * Handles a click by dismissing the fragment it was built with, whatever view was clicked. It
 * keeps that fragment and the dialog builder it was given.
 */
package com.obletec.bplusc.help;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Closes the tag number dialog.
 */
class TagDebugConfirmListener implements View.OnClickListener {
    final TagDebugDialogFragment fragment;
    final DialogBuilder dialog;

    TagDebugConfirmListener(TagDebugDialogFragment fragment, DialogBuilder dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
