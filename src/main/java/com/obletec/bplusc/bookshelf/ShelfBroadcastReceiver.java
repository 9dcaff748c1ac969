/*
 * Reacts to three broadcast actions on the shelf. A data update from BookShelfUpdater reloads and
 * refreshes only when its "result" extra is true, and it dismisses the progress dialog in every
 * case. An image update just refreshes the adapter. A member-zone image update stores its URL and
 * starts an image download.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.StringUtils;

class ShelfBroadcastReceiver extends BroadcastReceiver
{
    final LocalBookShelf shelf;
    
    ShelfBroadcastReceiver(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("action_localbookmark_update_data_listenlistencpxy".equals(action)) 
        {
            boolean result = false;
            if(intent!=null)
            {
                result = intent.getBooleanExtra("result", false);
            }
            if(result)
            {
                shelf.reloadData();
                shelf.updateAdapter();
            }
            shelf.dismissProgressDialog();
        } 
        else if ("action_localbookmark_update_image_listenlistencpxy".equals(action)) 
        { 
            shelf.updateAdapter();
        }
        else if ("action_memberZoneImage_update_listenlistencpxy".equals(action)) 
        {
            // currentTag is static and is overwritten even with an empty URL. The download's
            // result is posted to the shelf's handler, not back to this receiver.
            LocalBookShelf.currentTag = intent.getStringExtra("URL");
            if(!StringUtils.isEmpty(LocalBookShelf.currentTag))
            {
                DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(shelf.context, shelf.handler, DownloadType.DOWNLOAD_IMAGE_HTTP);
                Bundle bdl = new Bundle();
                bdl.putString("url", LocalBookShelf.currentTag);
	            downloadPresenter.sendRequest(bdl);
            }
        }
    }
}
