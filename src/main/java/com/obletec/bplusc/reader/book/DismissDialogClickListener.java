/*
 * Dialog button listener that dismisses the DialogInterface it is given, which is the dialog whose
 * button was pressed. ShareDialog uses it for its cancel button.
 */
package com.obletec.bplusc.reader.book;

import android.content.DialogInterface;

/**
 * 关闭对话框按钮事件
 * 
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final ShareDialog dialog;

    DismissDialogClickListener(ShareDialog shareDialog) {
        dialog = shareDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
