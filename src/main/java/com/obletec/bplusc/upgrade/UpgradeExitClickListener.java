/*
 * Click handler that ends the upgrade flow by recording RESULT_QUIT on the upgrade dialog,
 * dismissing the current builder-made dialog and then finishing the upgrade dialog.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * 点击后设置退出结果，关闭对话框并结束界面的事件监听器
 * 
 * 
 */
class UpgradeExitClickListener implements View.OnClickListener
{

    final UpgradeDialog dialog;

    final DialogBuilder alertDialog;

    UpgradeExitClickListener(UpgradeDialog dialog, DialogBuilder alertDialog)
    {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.setResult(UpgradeDialog.RESULT_QUIT);
        alertDialog.dismiss();
        dialog.finish();
    }
}
