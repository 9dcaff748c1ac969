/*
 * Handles clicks on the shelf's popup menu items, each identified by a numeric view tag. Tag 0
 * starts a sync, 2 and 3 go through LoginHelper with different listeners, 5 opens help, 6 opens
 * the quit alert, and 38 opens the about page. Each of these tags dismisses the popup first, and
 * popupView is set to null after every click, handled or not.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;

class ShelfMenuClickListener implements View.OnClickListener
{
    final LocalBookShelf shelf;
    
    ShelfMenuClickListener(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void onClick(View arg0) {
        // context falls back to the activity, so the cases that build an Intent from it have one
        // to use.
        if (shelf.context == null) {
            shelf.context = shelf.activity;
        }
        // The tag must be set and must hold an integer string; otherwise toString or parseInt
        // throws before any action runs.
        String value = arg0.getTag().toString();
        int itemTag = Integer.parseInt(value);
        switch (itemTag) 
        {           
        case 0:
            shelf.popupView.dismiss();
            shelf.onSyncClick();
            break;
            
        case 2:
            shelf.popupView.dismiss();
            LoginHelper.loginFromMenu(shelf.activity, shelf.shelfLoginListener);
            break;
            
        case 3:
            shelf.popupView.dismiss();
            LoginHelper.login(shelf.activity, shelf.dataListener);
            break;
            
        case 5:
            shelf.popupView.dismiss();
            Intent intent = new Intent(shelf.context, HelpMainPage.class);
            shelf.context.startActivity(intent);
            break;
            
        case 6:
            shelf.popupView.dismiss();
            shelf.context.startActivity(new Intent(shelf.context, ShowQuitAlert.class));
            break;
            
        case 38:
            shelf.popupView.dismiss();
            shelf.context.startActivity(new Intent(shelf.context, HelpAbout.class));
            break;
            
        default:
            break;
        }
        shelf.popupView = null;
    }

}
