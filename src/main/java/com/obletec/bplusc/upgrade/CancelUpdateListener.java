/*
 * Cancel button of the upgrade error dialogs: it drops the cancel-confirmation dialog, deletes any
 * partial update file, resets storage, reports RESULT_QUIT, then closes its dialog and the upgrade
 * activity.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.reader.ui.DialogBuilder;

class CancelUpdateListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;

    final DialogBuilder dialog;

    CancelUpdateListener(UpgradeDialog dialog, DialogBuilder alertDialog) {
        this.upgradeDialog = dialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        upgradeDialog.removeDialog(2);
        // Skipped while no progress broadcast has recorded a path yet.
        if (upgradeDialog.downloadPath != null
                && !"".equals(upgradeDialog.downloadPath)) {
            FileUtils.deleteFile(upgradeDialog.downloadPath);
        }
        upgradeDialog.resetStorageToPhone();
        upgradeDialog.setResult(UpgradeDialog.RESULT_QUIT);
        dialog.dismiss();
        upgradeDialog.finish();
    }
}
