/*
 * Click handler for the month-ticket dialog's buttons. OK calls the callback's onConfirm and
 * Cancel calls its onCancel; each is skipped when no callback is set, and clicks on other views
 * are ignored.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.norsavio.client.R;

class MonthTicketDialogListener implements View.OnClickListener {
    final MonthTicketDialog dialog;

    MonthTicketDialogListener(MonthTicketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.monthticket_ok:
                if (dialog.callback != null) {
                    dialog.callback.onConfirm();
                }
                break;
            case R.id.monthticket_cancel:
                if (dialog.callback != null) {
                    dialog.callback.onCancel();
                }
                break;
        }
    }
}
