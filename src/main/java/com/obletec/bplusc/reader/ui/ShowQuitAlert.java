/*
 * Hosts a two-button DialogBuilder and nothing else. Every way out of the dialog also finishes
 * this activity, since the activity sets no content of its own.
 */
package com.obletec.bplusc.reader.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.norsavio.client.R;

/**
 * Asks whether to quit the app. Confirming finishes every screen, the bookshelf included;
 * cancelling (or back) just closes the question.
 */
public class ShowQuitAlert extends CMActivity {
    private DialogBuilder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Theme 0 and two buttons, so the cancel button shows.
        dialog = new DialogBuilder(this, 0, 2);
        dialog.setMessage(R.string.quit_alert_message)
                .setPositiveButton(R.string.button_quit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Finishes the stacked activities first, then the bookshelf if its
                        // instance is still held, then this host.
                        popAllActivity();
                        if (LocalMainActivity.getInstance() != null) {
                            LocalMainActivity.getInstance().finish();
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
        // Back cancels the dialog rather than pressing a button, so this listener finishes the
        // host in that case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
