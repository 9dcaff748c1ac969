/*
 * Background thread that applies parsed bookmarks to the database for a BookShelfUpdater and then
 * broadcasts success. It reads owner.operation when run starts, not at construction, so a later
 * startSync call can change its branch. Any value other than 1 or 2 does no database work and
 * sends no broadcast.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.BookItemList;

class BookmarkSyncThread extends Thread
{
    final BookShelfUpdater owner;
    final BookDatabase database;
    final BookItemList bookmarks;
    
    BookmarkSyncThread(BookShelfUpdater owner, BookDatabase database, 
            BookItemList bookmarks)
    {
        this.owner = owner;
        this.database = database;
        this.bookmarks = bookmarks;
    }
    
    @Override
    public void run()
    {
        switch(owner.operation)
        {
            case 1:
                this.database.addBookmarks(this.bookmarks);
                owner.sendUpdateBroadcast(true);
                break;
            case 2:
                this.database.updateBookmarks(this.bookmarks);
                owner.downloadBookImages();
                owner.sendUpdateBroadcast(true);
                break;
            default: break;
        }
        
        super.run();
    }
}
