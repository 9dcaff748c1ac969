/*
 * Receives download progress broadcasts for the update apk and drives the upgrade activity's
 * progress dialog. Each broadcast carries a DownloadData under "downloadData". The receiver
 * records its file path, converts the sizes to megabytes rounded to two places, computes a whole
 * percentage and updates the bar and texts. It also ends the flow: a percentage above 100 or
 * certain states delete the partial file and then show the error dialog or quit, and a finished
 * state hands the file to onUpdateDownloaded.
 */
package com.obletec.bplusc.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

class DownloadProgressReceiver extends BroadcastReceiver {
    final UpgradeDialog dialog;

    DownloadProgressReceiver(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (dialog.sizeText == null) { // 进度视图尚未创建时忽略广播
            return;
        }
        // Expects every broadcast to have extras; getExtras returns null when an intent has none.
        DownloadData data = (DownloadData) intent.getExtras()
                .getSerializable("downloadData");
        dialog.downloadPath = data.filePath;

        // 下载文件总大小
        long totalSize = data.totalSize;

        // 已下载文件大小
        long downloaded = data.downloadedSize;

        // Bytes become megabytes: 3145728 downloaded of 10485760 in total shows as 3.0M/10.0M
        // after rounding.
        double downloadedM = Double.valueOf(String.valueOf(downloaded))
                / (1024 * 1024);
        double totalSizeM = Double.valueOf(String.valueOf(totalSize))
                / (1024 * 1024);

        double downloadMb = dialog.roundToTwoDecimals(downloadedM);
        double totalMb = dialog.roundToTwoDecimals(totalSizeM);
        // Long integer division, so 3145728 * 100 / 10485760 = 30. A zero size on either side
        // gives 0 instead of a division by a zero total.
        if (downloaded != 0 && totalSize != 0) {
            dialog.downloadPercent = (int) (downloaded * 100 / totalSize);
        } else {
            dialog.downloadPercent = 0;
        }
        if (dialog.downloadPercent <= 100) {
            // With no bar to update, the partial file is deleted, dialog 1 is removed and the
            // activity finishes with RESULT_QUIT.
            if (dialog.progressBar == null) {
                FileUtils.deleteFile(dialog.downloadPath);
                dialog.removeDialog(1);
                dialog.resetStorageToPhone();
                dialog.finishWithResult(UpgradeDialog.RESULT_QUIT);
            } else {
                dialog.progressBar.setProgress(dialog.downloadPercent);
            }
        }
        // Shown at most once, only below 3 percent and only when ErrorMessages reports a weak
        // signal.
        if (dialog.downloadPercent < 3 && dialog.showWeakSignalTip
                && ErrorMessages.weakSignal) {
            Toast.makeText(dialog, R.string.show_weak_signal,
                    Toast.LENGTH_LONG).show();
            dialog.showWeakSignalTip = false;
        }
        // More bytes than the stated total: the file is dropped and error dialog 4 is shown.
        if (dialog.downloadPercent > 100) {
            FileUtils.deleteFile(dialog.downloadPath);
            dialog.removeDialog(1);
            dialog.showDialog(4);
        }

        // The texts are still updated after any of the branches above, as "3.0M/10.0M   " and
        // "30%".
        String progressSize = downloadMb + "M/" + totalMb + "M   ";
        dialog.sizeText.setText(progressSize);
        String percentage = dialog.downloadPercent + "%";
        dialog.percentText.setText(percentage);
        // State 1 deletes the file. State 3 with a path installs it through onUpdateDownloaded.
        // State 4 acts like the over-100 case. State 6 deletes the file, shows the no-free-space
        // toast and quits. Other states do nothing.
        switch (data.state) {
        case 1:
            FileUtils.deleteFile(dialog.downloadPath);
            break;
        case 3:
            String _filePath = data.filePath;
            if (_filePath != null) {
                dialog.onUpdateDownloaded(_filePath);
                dialog.resetStorageToPhone();
            }
            break;
        case 4:
            FileUtils.deleteFile(dialog.downloadPath);
            dialog.removeDialog(1);
            dialog.showDialog(4);
            break;
        case 6:
            FileUtils.deleteFile(dialog.downloadPath);
            Toast.makeText(dialog, dialog.getString(R.string.no_free_space_alert),
                    Toast.LENGTH_SHORT).show();
            dialog.removeDialog(1);
            dialog.resetStorageToPhone();
            dialog.finishWithResult(UpgradeDialog.RESULT_QUIT);
            break;
        default:
            break;
        }
    }
}
