/*
 * Saves the tapped filter tab as the shelf filter: all, online and local map to 1, 2 and 3, and an
 * unrecognized id keeps 1. AppConfig.save persists the value before callback.refresh runs. dismiss
 * comes last because it clears the popup's views and resets the filter buttons.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.norsavio.client.R;

class FilterTabClickListener implements View.OnClickListener
{
    final BookFilterPopup popup;
    
    FilterTabClickListener(BookFilterPopup popup)
    {
        this.popup = popup;
    }
    
    @Override
    public void onClick(View v) {
        int flag = 1;
        switch(v.getId()) {
        case R.id.all:
            flag = 1;
            break;
        case R.id.online:
            flag = 2;
            break;
        case R.id.local:
            flag = 3;
            break;
        }
        AppConfig.setShelfFilter(flag);
        AppConfig.save(); 
        popup.callback.refresh();
        popup.dismiss();
    }
}
