/*
 * Handles the accept button of the charged login SMS dialog: the dialog closes first, then
 * LoginModel logs in with its saved token.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * The user accepts the charged login SMS: the SMS login goes on.
 */
class SmsConfirmListener implements View.OnClickListener {
    final LoginModel model;
    final DialogBuilder dialog;
    final Context context;
    final boolean includeResponse;

    SmsConfirmListener(LoginModel model, DialogBuilder dialog, Context context, boolean includeResponse) {
        this.model = model;
        this.dialog = dialog;
        this.context = context;
        this.includeResponse = includeResponse;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The context and flag come from construction; a null handler is passed, so this path
        // gives the token login no handler of its own.
        model.loginWithSavedToken(context, includeResponse, null);
    }
}
