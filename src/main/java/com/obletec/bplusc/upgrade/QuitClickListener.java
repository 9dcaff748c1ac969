/*
 * Quit button of the update prompt: it reports RESULT_QUIT, dismisses the prompt held in the
 * activity's dialog field and finishes the activity.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

class QuitClickListener implements View.OnClickListener {
    final UpgradeDialog upgradeDialog;

    QuitClickListener(UpgradeDialog dialog) {
        upgradeDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        upgradeDialog.setResult(UpgradeDialog.RESULT_QUIT);
        upgradeDialog.dialog.dismiss();
        upgradeDialog.finish();
    }
}
