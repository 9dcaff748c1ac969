/*
 * Applies download broadcasts to the shelf. A db_type extra of 1 triggers a full reload and an
 * adapter refresh; any other value treats the payload as one changed DownloadData record.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;

class DownloadReceiver extends BroadcastReceiver
{
    final LocalBookShelf shelf;
    
    DownloadReceiver(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Bundle bundle = intent.getExtras();
        // A missing db_type counts as 0, so such broadcasts must carry downloadData. The record is
        // removed first and then updated.
        if (bundle.getInt("db_type", 0) == 1) {
            shelf.reloadData();
            shelf.updateAdapter();
        } else {
            DownloadData data = (DownloadData) bundle
                    .getSerializable("downloadData");
            shelf.removeRecord(data);
            shelf.updateRecord(data);
        }
    }

}
