/*
 * Confirm button of the blank-keyword alert. It dismisses the alert and then returns focus to the
 * keyword box, if the popup still holds one, since the popup's dismiss sets keywordEdit to null.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class SearchDialogDismissListener implements android.view.View.OnClickListener {
    final SearchClickListener parent;
    final DialogBuilder dialog;

    SearchDialogDismissListener(SearchClickListener p, DialogBuilder d) {
        parent = p;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // 将焦点定位到keywordEdit文本框中
        if(parent.popup.keywordEdit!=null)
            parent.popup.keywordEdit.requestFocus();
    }
}
