/*
 * Handles the month ticket dialog's buttons. Confirm opens BuyMonthticket for a result, and cancel
 * only closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.TicketDialogCallback;

/**
 * 月票对话框回调函数
 * 
 */
class MonthTicketCallback implements TicketDialogCallback {
	final BookReader owner; 
    final MonthTicketDialog dialog;

    MonthTicketCallback(BookReader owner, MonthTicketDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(owner, BuyMonthticket.class);
        // 传递所选定书籍的ID
        intent.putExtra("CONTENT_ID_TAG", owner.contentId);
        // The ticket code and price text come from fields on the owning BookReader.
        intent.putExtra("TICKETCODE", owner.ticketCode);
        intent.putExtra("PRICEDESC", owner.priceDesc);
        // The owner's onActivityResult receives request code 527 when the purchase screen
        // finishes. The dialog is dismissed only after the activity has been started.
        owner.startActivityForResult(intent, 527);
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }

}
