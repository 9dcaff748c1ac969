/*
 * Routes results posted to a BookShelfUpdater's handler back into the updater, and drops every
 * message once the updater's stopped flag is set.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

class BookShelfUpdateHandler extends Handler
{
    final BookShelfUpdater owner;
    
    BookShelfUpdateHandler(BookShelfUpdater owner)
    {
        this.owner = owner;
    }
    
    /**
     * 处理message
     */
    @Override
    public void handleMessage(Message msg) 
    {
        if(!owner.stopped)
        {
            switch(msg.what)
            {
            // bookmark list loaded
            case 37:
                // A successful bookmark reply, meaning arg1 is 0 and a ResponseData payload is
                // present, goes to fetchBookmarks. A non-zero arg1 or a null payload broadcasts a
                // failed update instead.
                if(msg.arg1==0)
                {
                    if(msg.obj!= null)
                    {
                        ResponseData rsp = (ResponseData)msg.obj;
                        owner.fetchBookmarks(rsp);
                    }
                    else
                    {
                        owner.sendUpdateBroadcast(false);
                    }
                }
                else
                {   
                    owner.sendUpdateBroadcast(false);
                }
                break;
                
            // image downloaded
            case 20:
                owner.sendImageUpdateBroadcast();
                break;
    
            default: break;   
            }
        }
    }
}
