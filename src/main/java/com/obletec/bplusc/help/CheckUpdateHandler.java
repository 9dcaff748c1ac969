/*
 * Handles the reply to an update check on HelpAbout, where msg.arg1 carries a result code. Each
 * known code hides the loading dialog, then shows an error dialog with a retry callback, shows a
 * toast, or on success stores the update details and opens the upgrade dialog. Any other code is
 * ignored and leaves the loading dialog as it is.
 */
package com.obletec.bplusc.help;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.UpdateInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

class CheckUpdateHandler extends Handler {
    final HelpAbout about;

    CheckUpdateHandler(HelpAbout about) {
        this.about = about;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 is turned into text, so -1 becomes "-1" for the string comparisons below.
        String errorId = String.valueOf(msg.arg1);
        if (errorId == null) {
            return;
        } else if (errorId.equalsIgnoreCase("-1")
                || errorId.equalsIgnoreCase("7071")) {
            about.hideLoading();
            // Skips a second error dialog if one is already showing over the activity; the
            // callback lets the dialog resend the check.
            if (!ErrorDialog.isShowing(about)) {
                new ErrorDialog(about).show(true, errorId, new LoginRetryCallback(this));
            }
        } else if (errorId.equals("-2")) {
            about.hideLoading();
            Toast.makeText(about, ErrorMessages.getErrorMessage(errorId), 0)
                    .show();
        } else if (errorId.equalsIgnoreCase("7016")) {
            about.hideLoading();
            Toast.makeText(about, about.getResources().getString(R.string.help_abort_not_have_update), 0).show();
        } else if (errorId.equalsIgnoreCase("0")) {
            ResponseData newVersionData = (ResponseData) msg.obj;
            if (newVersionData == null) {
                about.hideLoading();
                return;
            }
            // parseUpdateResponse never returns null but leaves fields unset when the response
            // lacks them, so a missing updateURL ends here without a dialog.
            UpdateInfo updateInfo = about.parseUpdateResponse(newVersionData);
            about.updateUrl = updateInfo.getUpdateUrl();
            if (about.updateUrl == null) {
                Logger.debug(about.logTag, "send URL is null!");
                about.hideLoading();
                return;
            }
            AppConfig.setUpdateUrl(about.updateUrl);
            AppConfig.setUpdateInfo(updateInfo.getUpdateMessage());
            about.savePath = AppConfig.getSavePath();
            // Forces the save location to "sdcard" and persists the config only when it was
            // something else.
            if (!about.savePath.equals("sdcard")) {
                AppConfig.setSavePath("sdcard");
                AppConfig.saveConfig();
            }
            about.hideLoading();
            // 1 marks a mandatory update and 3 an optional one; the value reaches UpgradeDialog as
            // its dialog type.
            if (updateInfo.isMustUpdate()) {
                about.startUpgradeDialog(1);
            } else {
                about.startUpgradeDialog(3);
            }
        }
    }
}
