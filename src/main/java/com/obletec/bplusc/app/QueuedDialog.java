package com.obletec.bplusc.app;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.norsavio.client.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Confirm/cancel dialog around a content view; each shown instance goes into a shared static
 * queue.
 */
public class QueuedDialog {

    protected Context context;
    private View contentView;
    private QueuedDialog self = this;
    private DialogBuilder shownDialog;
    DialogBuilder alertDialog;
    Runnable cancelAction;
    Runnable confirmAction;
    public static Queue dialogQueue = new LinkedList();
    
    public QueuedDialog(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        this.alertDialog = new DialogBuilder(this.context, 0, 2);
        this.alertDialog.setContent(this.contentView).setPositiveButton(R.string.button_confirm, new ConfirmClickListener(this.self)).setNegativeButton(R.string.button_cancel, new CancelClickListener(this.self));
        this.shownDialog = this.alertDialog;
    }
    
    public QueuedDialog setConfirmAction(Runnable confirmAction) {
    	this.confirmAction = confirmAction;
    	return self;
    }
    
    public synchronized void show() {
    	
        // Shows only when the dialog has both a window and a context; otherwise the whole shared
        // queue is cleared.
        if(this.shownDialog != null && (this.shownDialog == null || (this.shownDialog.getWindow() != null && this.shownDialog.getContext() != null))) {
            // Offered on every call, so the same dialog can appear in the queue more than once.
            dialogQueue.offer(this);
            int i = 0;
            Iterator iterator = dialogQueue.iterator();
            while(iterator.hasNext()) {
                Logger.d("s", "#" + i + ": Dialog " + iterator.next());
                i++;
            }
            try {
                // Not shown again while visible; exceptions from show are only logged.
                if(!this.shownDialog.isShowing()) {
                	this.shownDialog.show();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        } else {
            dialogQueue.clear();
        }
    }
}
