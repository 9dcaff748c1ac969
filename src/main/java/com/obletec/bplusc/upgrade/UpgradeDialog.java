/*
 * Runs the in-app update flow as an activity that shows only dialogs. onCreate registers
 * DownloadProgressReceiver for the update broadcast and picks the first dialog from the intent's
 * type extra. The listener classes in this package handle the button presses and call back into
 * startDownload, finishWithResult and resetStorageToPhone. startDownload checks storage and free
 * space, shows progress dialog 1 and asks DownloadContentPresenter to fetch the apk. The receiver
 * then fills the views built in onCreateDialog and calls onUpdateDownloaded when the download is
 * done. Result codes tell the starting activity whether the user quit, skipped prompts or
 * installed.
 */
package com.obletec.bplusc.upgrade;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.drm.ClientHashProvider;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

import java.math.BigDecimal;

public class UpgradeDialog extends CMActivity {
    /**
     * Read in onCreate: 1 or a missing extra shows the update confirmation, 3 shows the plain
     * update dialog, and any other value counts prompts before showing the skip-capable dialog.
     */
    public static String EXTRA_DIALOG_TYPE = "upgrade_dialog_type";

    // 更新提示对话框类型: 只能更新或退出
    public static int TYPE_FORCE_UPDATE = 1;

    // 用户选择退出
    public static int RESULT_QUIT = 2;

    // 不提示更新
    public static int RESULT_NOT_PROMPT = 3;

    // 用户选择更新，并且下载成功
    public static int RESULT_UPDATED = 4;

    /**
     * Set only by showUpdateConfirm; QuitClickListener and UpdateConfirmListener dismiss the
     * prompt through this field, and the other show methods use local variables of the same name
     * instead.
     */
    DialogBuilder dialog;

    /**
     * Created in onCreateDialog case 1; the receiver ignores broadcasts while sizeText is still
     * null.
     */
    TextView sizeText, percentText;

    /**
     * Also set in onCreateDialog case 1; if it is null when a broadcast arrives, the receiver
     * deletes the file and quits.
     */
    ProgressBar progressBar;

    /**
     * Path of the update being downloaded, copied from each progress broadcast; the cancel
     * handlers delete the file when the path is non-empty.
     */
    String downloadPath;

    private String logTag = "UpgradeDialog";

    /**
     * Whole percentage computed by the receiver, which treats any value above 100 as a file error.
     */
    int downloadPercent = 0;

    private String storageLocation = "";

    /**
     * Cleared after the weak-signal toast, so that toast appears at most once per activity
     * instance.
     */
    boolean showWeakSignalTip = true;

    private final int dialogTypeUpdate = 1;

    private final int dialogTypeConfirm = 2;

    private final int dialogTypeNotice = 3;

    private final int dialogTypeError = 4;

    /**
     * Set when onCreateDialog builds dialog 3 or 4 so RetryDownloadListener knows which one to
     * remove; it stays 0 until then.
     */
    int errorDialogCode = 0;

    private int created = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver = new DownloadProgressReceiver(
            this);

    /**
     * Rounds half up to two places, so 2.5678 becomes 2.57 and 1.2 stays 1.2; the receiver uses it
     * for the megabyte figures.
     */
    double roundToTwoDecimals(double d) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * 显示下载更新对话框
     */
    private void showUpdateDialog() {
        DialogBuilder dialog = null;
        String updateInfo;
        updateInfo = AppConfig.getUpdateInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog,
                null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_text);
        messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // When update info is null, the layout's default text stays; otherwise one trailing
        // newline is appended after the conversion.
        if (updateInfo != null) {
            // 将 \r\n 转换为换行
            messageText.setText(updateInfo.replace("\r\n", "\n") + "\n");
        }
        // The third argument is 2 wherever two buttons are set and 1 where only one is, as in
        // showMessageDialog and the progress dialog.
        dialog = new DialogBuilder(this, 0, 2);
        dialog.setCustomView(view).setPositiveButton(R.string.button_confirm,
                new InstallUpdateListener(this, dialog)).setNegativeButton(
                R.string.button_cancel,
                new DismissFinishListener(this, dialog));
        // The Back key cannot close it, so only the buttons end it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示提示信息对话框
     * 
     * @param msg
     *            提示信息
     */
    private void showMessageDialog(String msg) {
        // One-button dialog whose confirm goes to UpgradeExitClickListener; startDownload uses it
        // for the no-space and no-card messages.
        DialogBuilder dialog = null;
        dialog = new DialogBuilder(this, 0, 1);
        dialog.setMessage(msg).setPositiveButton(R.string.button_confirm,
                new UpgradeExitClickListener(this, dialog));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示更新对话框，可选择不再提示
     */
    private void showForceUpdateDialog() {
        DialogBuilder dialog = null;
        String updateInfo;
        updateInfo = AppConfig.getUpdateInfo();
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog,
                null);
        TextView messageText = (TextView) view.findViewById(R.id.dialog_text);
        messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (updateInfo != null) {
            // 将 \r\n 转换为换行
            messageText.setText(updateInfo.replace("\r\n", "\n") + "\n");
        }
        dialog = new DialogBuilder(this, 0, 2);
        // The negative button here is the not-prompt choice handled by SkipUpdateListener, not a
        // plain cancel; the text is handled as in showUpdateDialog.
        dialog.setCustomView(view).setPositiveButton(R.string.update_confirm,
                new ConfirmInstallListener(this, dialog)).setNegativeButton(
                R.string.not_prompt, new SkipUpdateListener(this, dialog));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called by the listeners and the receiver when a download ends or is abandoned; it logs the
     * book path from DeviceUtil around the store-path check.
     */
    final void resetStorageToPhone() {
        Logger.log(logTag,
                "CM_Utility.getBookPath(): " + DeviceUtil.getBookPath());
        storageLocation = AppConfig.getStorePath();
        if (storageLocation.equals("phone")) {
            AppConfig.setStorePath("phone");
            AppConfig.save();
        }
        Logger.log(logTag,
                "CM_Utility.getBookPath(): " + DeviceUtil.getBookPath());
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only card or any other state counts as not mounted.
     */
    final boolean isSdCardMounted() {
        boolean mexternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mexternalStorageAvailable = true;
        }
        return mexternalStorageAvailable;
    }

    /**
     * 判断SD卡是否空间够用（大于5M）
     */
    private boolean hasEnoughSpace() {
        boolean hasEnoughSpace = true;
        long space = getAvailableSpace();
        // 5242880 is 5 * 1024 * 1024 bytes, and exactly that much free still counts as too little:
        // 1280 blocks of 4096 bytes gives 5242880 and returns false.
        if (space <= 5242880L) {
            hasEnoughSpace = false;
        }
        return hasEnoughSpace;
    }

    /**
     * 得到SD卡上的空闲空间（字节）
     */
    private long getAvailableSpace() {
        // Always measures the /sdcard/ path whatever the storage state, so callers check
        // isSdCardMounted first.
        StatFs sf = new StatFs("/sdcard/");
        long blocSize = sf.getBlockSize();
        long availaBlock = sf.getAvailableBlocks();
        // Both values are longs before the multiply, so the product uses long arithmetic and a
        // large card does not overflow an int.
        long availableSpare = availaBlock * blocSize;
        return availableSpare;
    }

    /**
     * Entry point for the install, confirm and retry listeners. With a mounted card and more than
     * 5 MB free, it deletes an earlier update config and apk in the Books folder, then sends the
     * URL as DOWNLOAD_UPDATE, both as a "url" string and inside a DownloadData. No card or too
     * little space shows a one-button message instead.
     */
    final void startDownload() {
        String downloadUrl = AppConfig.getUpdateUrl();
        String configPath;
        if (isSdCardMounted()) {
            configPath = DeviceUtil.getSdCardRoot()
                    + "/com.norsavio.client/Books/"
                    + FileUtils.getFileName(downloadUrl) + ".apk";
            if (!hasEnoughSpace()) {
                showMessageDialog(getString(R.string.no_free_space_alert));
            } else {
                // Shown before the request goes out; showDialog builds the progress views at once,
                // so they exist when the first broadcast arrives.
                showDialog(1);
                FileUtils.deleteFile(DeviceUtil
                        .getSdCardRoot()
                        + "/com.norsavio.client/Books/_update.cfg");
                FileUtils.deleteFile(configPath);

                // A null URL only shows the failure toast, and nothing is sent.
                if (null == downloadUrl) {
                    Toast.makeText(this, getString(R.string.update_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DownloadContentPresenter presenter = new DownloadContentPresenter(
                            this, null, DownloadType.DOWNLOAD_UPDATE);
                    Bundle bundleData = new Bundle();
                    bundleData.putString("url", downloadUrl);
                    DownloadData update = new DownloadData();
                    update.url = downloadUrl;
                    bundleData.putSerializable("downloadData", update);
                    presenter.sendRequest(bundleData);
                }
            }
        } else {
            showMessageDialog(getResources().getString(R.string.no_sccard_alert));
        }
    }

    /**
     * 显示更新提示对话框
     */
    public void showUpdateConfirm() {
        // Does not build a second prompt while the one held in the dialog field is still showing.
        if (dialog == null || !dialog.isShowing()) {
            String updateInfo = AppConfig.getUpdateInfo();
            View view = LayoutInflater.from(this).inflate(
                    R.layout.update_dialog, null);
            TextView messageText = (TextView) view
                    .findViewById(R.id.dialog_text);
            messageText
                    .setMovementMethod(ScrollingMovementMethod.getInstance());
            if (updateInfo != null) {
                // 将 \r\n 转换为换行
                messageText.setText(updateInfo.replace("\r\n", "\n") + "\n");
            }
            // Unlike the other show methods, this assigns the field that QuitClickListener and
            // UpdateConfirmListener dismiss.
            dialog = new DialogBuilder(this, 0, 2);
            dialog.setCustomView(view)
                    .setPositiveButton(R.string.update_confirm,
                            new UpdateConfirmListener(this)).setNegativeButton(
                            R.string.button_quit, new QuitClickListener(this));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Called by the receiver with the finished file path. It passes the file to
     * ErrorMessages.installApk, drops the progress dialog, refreshes ClientHashProvider and ends
     * with RESULT_UPDATED.
     */
    public void onUpdateDownloaded(String _filePath) {
        ErrorMessages.installApk(this, _filePath);
        removeDialog(1);
        ClientHashProvider.getInstance(this).refresh();
        setResult(RESULT_UPDATED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册下载进度广播
        IntentFilter filter = new IntentFilter();
        // The receiver only gets broadcasts with this action, and it is registered before any
        // dialog can start a download.
        filter.addAction("CLIENT_UPDATE_BROADCAST_listenlistencpxy");
        registerReceiver(downloadReceiver, filter);
        created = 1;
        // Default 1 means a missing extra shows the update confirmation. The second test, with
        // default 3, is reached only when the extra is present and not 1, so it matches only an
        // explicit 3.
        if (getIntent().getIntExtra(EXTRA_DIALOG_TYPE, 1) == 1) {
            showUpdateConfirm();

        } else if (getIntent().getIntExtra(EXTRA_DIALOG_TYPE, 3) == 3) {
            showUpdateDialog();

        } else {
            // A stored count of 3 or less is raised by one and the activity ends at once with
            // RESULT_NOT_PROMPT, so "3" becomes "4" and the next time a count above 3 shows the
            // skip-capable dialog. parseInt throws NumberFormatException on a non-numeric count.
            int showcount = Integer.parseInt(AppConfig.getUpdatePromptCount());
            if (showcount > 3) {
                showForceUpdateDialog();
            } else {
                showcount++;
                AppConfig.setUpdatePromptCount(String.valueOf(showcount));
                AppConfig.save();
                setResult(RESULT_NOT_PROMPT);
                finish();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the managed dialogs that showDialog asks for. Activity caches each until
        // removeDialog, so the progress views and errorDialogCode are set only on a fresh build.
        Dialog dialog = null;
        View view;
        DialogBuilder dialogBuilder = null;
        switch (id) {
        case 1:
            // The progress dialog stores its bar and text views in fields for the receiver, starts
            // at 0 of 100, and passes its only button to ShowDialogTwoClickListener.
            view = LayoutInflater.from(this).inflate(R.layout.update, null);
            progressBar = (ProgressBar) view
                    .findViewById(R.id.progress_update);
            sizeText = (TextView) view.findViewById(R.id.download_size);
            percentText = (TextView) view.findViewById(R.id.download_percent);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            dialogBuilder = new DialogBuilder(this, 0, 1);
            dialogBuilder.setCustomView(view).setPositiveButton(R.string.boutique_reserve_cancel,
                    new ShowDialogTwoClickListener(this, dialogBuilder));
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder;
            break;
        case 2:
            // In the cancel confirmation, the positive button tears the download down through
            // StartDownloadListener and the negative button goes to ShowDialogOneClickListener.
            dialogBuilder = new DialogBuilder(this, 0, 2);
            dialogBuilder.setMessage(R.string.cancel_update_dialog_msg).setPositiveButton(
                    R.string.bookstore_reserve_confirm,
                    new StartDownloadListener(this, dialogBuilder)).setNegativeButton(
                    R.string.bookstore_reserve_cancel,
                    new ShowDialogOneClickListener(this, dialogBuilder));
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder;
            break;
        case 3:
        case 4:
            // Both error dialogs use retry and cancel buttons and differ only in the message and
            // errorDialogCode.
            dialogBuilder = new DialogBuilder(this, 0, 2);
            if (id == 3) {
                dialogBuilder.setMessage(R.string.error_connect_update_dialog_msg);
                errorDialogCode = 3;
            } else {
                dialogBuilder.setMessage(R.string.error_file_update_dialog_msg);
                errorDialogCode = 4;
            }
            dialogBuilder.setPositiveButton(R.string.bookstore_reserve_confirm,
                    new RetryDownloadListener(this, dialogBuilder)).setNegativeButton(
                    R.string.bookstore_reserve_cancel,
                    new CancelUpdateListener(this, dialogBuilder));
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder;
            break;
        }
        // An unknown id returns null.
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration in onCreate, so the receiver is not left
        // registered after the activity is destroyed.
        created = 0;
        // 注销广播接收器
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
