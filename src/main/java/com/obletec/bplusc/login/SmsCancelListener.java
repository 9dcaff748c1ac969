/*
 * Handles the decline button of the charged login SMS dialog: the dialog closes first, then
 * LoginModel logs in as a guest instead.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * The user declines the charged login SMS: the login goes on as a guest.
 */
class SmsCancelListener implements View.OnClickListener {
    final LoginModel model;
    final DialogBuilder dialog;
    final boolean includeResponse;
    final Handler handler;

    SmsCancelListener(LoginModel model, DialogBuilder dialog, boolean includeResponse, Handler handler) {
        this.model = model;
        this.dialog = dialog;
        this.includeResponse = includeResponse;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The flag and handler given at construction are handed on unchanged to the guest login.
        model.loginAsGuest(includeResponse, handler);
    }
}
