/*
 * Click handler that asks the upgrade dialog to show dialog number 2 and then dismisses the
 * builder-made dialog whose button was clicked.
 */
package com.obletec.bplusc.upgrade;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * 点击后显示 2 号对话框并关闭当前对话框的事件监听器
 * 
 * 
 */
class ShowDialogTwoClickListener implements View.OnClickListener
{
	
	final UpgradeDialog dialog;
	
	final DialogBuilder alertDialog;
	
	ShowDialogTwoClickListener(UpgradeDialog dialog, DialogBuilder alertDialog)
	{
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.showDialog(2);
		alertDialog.dismiss();
	}
}
