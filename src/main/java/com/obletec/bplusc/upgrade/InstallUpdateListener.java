/*
 * Confirm button of the plain update dialog. It takes the same steps as the one in the
 * skip-capable dialog: start the download, refresh the bookshelf helper when getInstance returns
 * one, then dismiss.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.bookshelf.BookshelfHelper;
import com.obletec.bplusc.reader.ui.DialogBuilder;

class InstallUpdateListener implements View.OnClickListener {
    final DialogBuilder dialog;

    final UpgradeDialog upgradeDialog;

    InstallUpdateListener(UpgradeDialog dialog, DialogBuilder alertDialog) {
        upgradeDialog = dialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        upgradeDialog.startDownload();
        if (null != BookshelfHelper.getInstance(upgradeDialog)) {
            BookshelfHelper.getInstance(upgradeDialog).refresh();
        }
        dialog.dismiss();
    }
}
