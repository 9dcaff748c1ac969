/*
 * Click handler for a QueuedDialog's negative button, which runs the owner's cancel action if one
 * is set and then always dismisses the owner's dialog.
 */
package com.obletec.bplusc.app;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final QueuedDialog owner;

    CancelClickListener(QueuedDialog queuedDialog){
        this.owner = queuedDialog;
    }

    @Override
    public void onClick(final View v) {
        if(owner.cancelAction != null) {
            owner.cancelAction.run();
        }
        owner.alertDialog.dismiss();
    }
}
