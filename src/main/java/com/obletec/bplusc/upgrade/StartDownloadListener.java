/*
 * Positive button of the cancel-confirmation dialog, which tears a running update download down.
 * It deletes the partial file recorded by the progress receiver, sends a DOWNLOAD_ALL_PAUSE
 * request, resets storage, reports RESULT_QUIT and dismisses the dialog. It then removes an update
 * config file under the SD card root and an apk named from the update URL before finishing the
 * activity.
 */
package com.obletec.bplusc.upgrade;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.DeviceUtil;

class StartDownloadListener implements View.OnClickListener {
    final DialogBuilder dialog;

    final UpgradeDialog upgradeDialog;

    StartDownloadListener(UpgradeDialog dialog, DialogBuilder alertDialog) {
        this.upgradeDialog = dialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (upgradeDialog.downloadPath != null
                && !"".equals(upgradeDialog.downloadPath)) {
            FileUtils.deleteFile(upgradeDialog.downloadPath);
        }

        DownloadContentPresenter presenter = new DownloadContentPresenter(
                upgradeDialog, null, DownloadType.DOWNLOAD_ALL_PAUSE);
        presenter.sendRequest((Bundle) null);
        upgradeDialog.resetStorageToPhone();
        // Set before finish so the caller receives RESULT_QUIT.
        upgradeDialog.setResult(UpgradeDialog.RESULT_QUIT);
        dialog.dismiss();
        String downloadUrl = AppConfig.getUpdateUrl();
        String _filePath = null;
        // The apk name is FileUtils.getFileName of the update URL plus ".apk". It sits under
        // /sdcard/ when external storage is mounted, otherwise under the package's data directory.
        if (upgradeDialog.isSdCardMounted()) {
            _filePath = "/sdcard/"
                    + FileUtils.getFileName(downloadUrl)
                    + ".apk";
        } else {
            _filePath = "/data/data/com.norsavio.client/"
                    + FileUtils.getFileName(downloadUrl)
                    + ".apk";
        }
        FileUtils.deleteFile(DeviceUtil
                .getSdCardRoot()
                + "/_update.cfg");
        FileUtils.deleteFile(_filePath);
        upgradeDialog.finish();
    }
}
