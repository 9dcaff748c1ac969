/*
 * Click handler for a QueuedDialog's positive button, which runs the owner's confirm action when
 * it is set and then dismisses the dialog either way.
 */
package com.obletec.bplusc.app;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final QueuedDialog owner;

    ConfirmClickListener(QueuedDialog queuedDialog){
        this.owner = queuedDialog;
    }
    
	@Override
	public void onClick(View v) {
        if(owner.confirmAction != null) {
            owner.confirmAction.run();
        }
        owner.alertDialog.dismiss();		
	}
}
