/*
 * TicketDialogCallback for the monthly ticket dialog: confirming starts the purchase screen
 * through the static buyTicket, cancelling only dismisses the dialog.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.TicketDialogCallback;

/**
 * Confirming the monthly ticket dialog opens the ticket purchase for the comic (request 527).
 */
class MonthTicketConfirmListener implements TicketDialogCallback {
    final ComicReader reader;
    final MonthTicketDialog dialog;

    MonthTicketConfirmListener(ComicReader reader, MonthTicketDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    /**
     * Static so that TicketLoginCallback can open the same purchase after a sign-in without a
     * dialog.
     */
    static void buyTicket(ComicReader reader) {
        Intent intent = new Intent(reader, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("TICKETCODE", reader.ticketName);
        intent.putExtra("PRICEDESC", reader.ticketPrice);
        // The result comes back to the reader's activity result handling with request code 527.
        reader.startActivityForResult(intent, 527);
    }

    @Override
    public void onConfirm() {
        // The purchase screen is started before the dialog is dismissed.
        buyTicket(reader);
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
