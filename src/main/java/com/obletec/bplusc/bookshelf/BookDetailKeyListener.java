/*
 * Consumes the search key for the detail dialog by returning true for it, and returns false for
 * every other key so default handling continues.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BookDetailKeyListener implements DialogInterface.OnKeyListener
{
    final BookDetailDialog dialog;
    
    BookDetailKeyListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) 
        {
            return true;
        }
        return false;
    }
}
