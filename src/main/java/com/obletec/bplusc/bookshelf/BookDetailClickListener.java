/*
 * Forwards a click on the dialog's delete button to the dialog's callback, and does nothing when
 * the dialog was built without one.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class BookDetailClickListener implements View.OnClickListener
{
    final BookDetailDialog dialog;
    
    BookDetailClickListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) 
    {
        if(this.dialog.callback!=null)
        {
            this.dialog.callback.onDeleteRequested();
        }
    }
}
