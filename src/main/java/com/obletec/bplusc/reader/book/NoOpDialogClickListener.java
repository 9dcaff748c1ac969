/*
 * Dialog button listener whose onClick has an empty body, so a click runs no code of its own.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/**
 * 无操作的对话框按钮事件
 * 
 */
class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final NoteIssue owner;

    NoOpDialogClickListener(NoteIssue owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
