/*
 * Retry button of the upgrade error dialogs: it clears the cancel-confirmation dialog, removes the
 * error dialog that was built last, restarts the download and dismisses itself.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class RetryDownloadListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;

    final DialogBuilder dialog;

    RetryDownloadListener(UpgradeDialog dialog, DialogBuilder alertDialog) {
        this.upgradeDialog = dialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        upgradeDialog.removeDialog(2);
        // errorDialogCode holds the last error dialog that onCreateDialog built; removing it makes
        // a later showDialog build it fresh.
        if (upgradeDialog.errorDialogCode == 3) {
            upgradeDialog.removeDialog(3);
        } else if (upgradeDialog.errorDialogCode == 4) {
            upgradeDialog.removeDialog(4);
        }
        upgradeDialog.startDownload();
        dialog.dismiss();
    }
}
