/*
 * Dialog button handler that dismisses the dialog, then initializes the user preferences with the
 * stored context, turns the offline setting off and saves it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.preferences.UserPreferences;
import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * 关闭对话框并保存设置
 */
class ResetDialogClickListener implements android.view.View.OnClickListener {
    final AppConfig owner;
    final DialogBuilder dialog;
    final Context context;

    ResetDialogClickListener(AppConfig app, DialogBuilder d, Context ctx) {
        owner = app;
        dialog = d;
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        UserPreferences.init(context);
        UserPreferences.setOfflineEnabled(false);
        UserPreferences.save();
    }
}
