/*
 * Update button of the update prompt: it starts the download through the activity, then dismisses
 * the prompt held in the activity's dialog field.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

class UpdateConfirmListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;

    UpdateConfirmListener(UpgradeDialog dialog) {
        upgradeDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        upgradeDialog.startDownload();
        upgradeDialog.dialog.dismiss();
    }
}
