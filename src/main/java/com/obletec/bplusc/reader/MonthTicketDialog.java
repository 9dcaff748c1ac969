/*
 * A title-less dialog inflated from month_ticket_dialog. Its OK and Cancel buttons share one
 * MonthTicketDialogListener, which reaches the caller through the public callback field that
 * setOnConfirmListener fills.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norsavio.client.R;

/**
 * Asks whether to buy a monthly ticket; OK and Cancel go to the callback.
 */
public class MonthTicketDialog extends Dialog {
    /**
     * Null until setOnConfirmListener is called; it is public so MonthTicketDialogListener can
     * read it.
     */
    public TicketDialogCallback callback;

    public MonthTicketDialog(Context context) {
        super(context);
        // Must run before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.month_ticket_dialog);
        View.OnClickListener listener = new MonthTicketDialogListener(this);
        findViewById(R.id.monthticket_ok).setOnClickListener(listener);
        findViewById(R.id.monthticket_cancel).setOnClickListener(listener);
    }

    public void setOnConfirmListener(TicketDialogCallback callback) {
        this.callback = callback;
    }

    public void setTipText(String text) {
        ((TextView) findViewById(R.id.monthticket_tip)).setText(text);
    }
}
