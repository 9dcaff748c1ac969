/*
 * Negative button of the plain update dialog: it dismisses the dialog and finishes the upgrade
 * activity without setting a result code itself.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class DismissFinishListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;

    final DialogBuilder dialog;

    DismissFinishListener(UpgradeDialog dialog, DialogBuilder alertDialog) {
        this.upgradeDialog = dialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        upgradeDialog.finish();
    }
}
