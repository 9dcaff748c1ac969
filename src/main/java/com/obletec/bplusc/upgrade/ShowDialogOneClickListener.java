/*
 * Click handler that asks the upgrade dialog to show dialog number 1 and then dismisses the
 * builder-made dialog whose button was clicked.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * 点击后显示 1 号对话框并关闭当前对话框的事件监听器
 * 
 * 
 */
class ShowDialogOneClickListener implements View.OnClickListener
{
	
	final UpgradeDialog dialog;
	
	final DialogBuilder alertDialog;
	
	ShowDialogOneClickListener(UpgradeDialog dialog, DialogBuilder alertDialog)
	{
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.showDialog(1);
		alertDialog.dismiss();
	}


}
