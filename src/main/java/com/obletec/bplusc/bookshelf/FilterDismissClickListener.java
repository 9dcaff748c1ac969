/*
 * Dismisses the filter popup when its shadow area is clicked, which also runs the popup's filter
 * reset callback.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class FilterDismissClickListener implements View.OnClickListener
{
    final BookFilterPopup popup;
    
    FilterDismissClickListener(BookFilterPopup popup)
    {
        this.popup = popup;
    }
    
    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
