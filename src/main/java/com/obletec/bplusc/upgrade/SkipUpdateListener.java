/*
 * Stops future update prompts: it sets the not-prompt flag in AppConfig, saves it, reports
 * RESULT_NOT_PROMPT, then dismisses the dialog and finishes the upgrade activity.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.DialogBuilder;

class SkipUpdateListener implements View.OnClickListener {
    final DialogBuilder dialog;

    final UpgradeDialog upgradeDialog;

    SkipUpdateListener(UpgradeDialog dialog, DialogBuilder alertDialog) {
        upgradeDialog = dialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        AppConfig.setNotPromptUpdate(true);
        AppConfig.save();
        upgradeDialog.setResult(UpgradeDialog.RESULT_NOT_PROMPT);
        dialog.dismiss();
        upgradeDialog.finish();
    }
}
