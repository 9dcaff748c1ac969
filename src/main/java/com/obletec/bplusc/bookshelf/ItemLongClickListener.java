/*
 * Opens the detail dialog for a long-pressed shelf item, but only when that item is marked valid.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final LocalBookShelf shelf;
    
	ItemLongClickListener(LocalBookShelf shelf)
    {
	    this.shelf = shelf;
    }
	
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
    {
    	// While the pull-down header is shown or the shelf is in edit mode, long presses are
    	// swallowed by returning true, so no detail dialog opens.
    	if (shelf.pullDownLayout.isHeaderShown() || shelf.isInEditMode) {
    		return true;
    	}
    	
        DownloadData book = (DownloadData)shelf.getAdapter().getItem(arg2);
        if(book.isValid)
        {
            // we can only show book detial for valid book entries
            shelf.showDetail(book);
        }
        
        return true;
    }

}
