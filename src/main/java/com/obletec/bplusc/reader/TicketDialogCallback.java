package com.obletec.bplusc.reader;

/**
 * The answer to a MonthTicketDialog.
 */
public interface TicketDialogCallback {
    void onConfirm();

    void onCancel();
}
