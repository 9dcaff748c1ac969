/*
 * Runs a bookmark sync. startSync sends a BookmarkSyncPresenter request, and its reply comes back
 * through BookShelfUpdateHandler, which calls fetchBookmarks. fetchBookmarks parses the bookmarks
 * and hands them to a BookmarkSyncThread, which writes them to BookDatabase and broadcasts the
 * outcome. The operation field set by startSync decides what that thread does. The stopped flag,
 * set by stop and cleared by startSync, makes the handler ignore late replies.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.BookItemList;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.BookmarkRequest;
import com.obletec.bplusc.login.BookmarkRequestType;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.StringUtils;

public class BookShelfUpdater 
{
    /**
     * These values match the cases in BookmarkSyncThread.run: 1 adds the parsed bookmarks, and 2
     * updates them and then downloads the cover images.
     */
    public final int ACTION_ADD = 1;
    public final int ACTION_REMOVE = 2;
    private Handler handler;
    private Context context;
    int operation = 0;
    boolean stopped = false;

    public BookShelfUpdater(Context context)
    {
        handler = new BookShelfUpdateHandler(this);
        this.context = context;
    }
    
    void sendUpdateBroadcast(boolean isSuccess)
    {
        if(this.context != null)
        {
            // ShelfBroadcastReceiver listens for this action and reloads the shelf only when the
            // "result" extra is true. It dismisses its progress dialog either way.
            Intent i = new Intent("action_localbookmark_update_data_listenlistencpxy");
            i.putExtra("result", isSuccess);
            this.context.sendBroadcast(i);
        }
    }
    
    final void sendImageUpdateBroadcast() 
    {
        if (this.context != null) {
            Intent i = new Intent(
                    "action_localbookmark_update_image_listenlistencpxy");
            this.context.sendBroadcast(i);
        }
    }
    
    final void downloadBookImages()
    {
        // Each stored bookmark prefers imageUrl and falls back to smallImageUrl, and records with
        // neither are skipped. Each URL gets its own DownloadContentPresenter, which reports to
        // this updater's handler.
        BookDatabase db = BookDatabase.getInstance(this.context);
        BookItemList list = db.getBookmarkList();
        int size= list.size();
        if(list!=null && size>0)
        {
            for(int i=0;i<size;i++)
            {
                BookRecord item = (BookRecord)list.get(i);
                String url =null;
                if(!StringUtils.isEmpty(item.imageUrl))
                {
                    url = item.imageUrl;
                }
                else if(!StringUtils.isEmpty(item.smallImageUrl))
                {
                    url = item.smallImageUrl;
                }
                
                if(!StringUtils.isEmpty(url))
                {
                    DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(this.context,handler, DownloadType.DOWNLOAD_IMAGE_HTTP);
                    Bundle bdl = new Bundle();
                    bdl.putString("url", url);
                    downloadPresenter.sendRequest(bdl);
                }
            }
        }
    }
    
    public void stop()
    {
        stopped = true;
    }
    
    public void startSync(int operation)
    {
        stopped = false;
        this.operation = operation;
        Bundle bundle = new Bundle();
        BookmarkSyncPresenter syncTask = new BookmarkSyncPresenter(this.context, this.handler);
        syncTask.sendRequest(bundle);
        
    }
    
    public void fetchBookmarks(ResponseData rsp)
    {
        try
        {
            // The request is built from rsp before rsp.clear() runs. Any exception while building,
            // parsing or starting the thread is reported as a failed update broadcast.
            BookmarkRequest req = new BookmarkRequest(-1,rsp,BookmarkRequestType.GetNewBookmark,this.context,null);     
            rsp.clear();
            BookItemList newBookList = req.parseBookmarks();
            BookDatabase db = BookDatabase.getInstance(this.context);
            BookmarkSyncThread syncThread = new BookmarkSyncThread(this, db, newBookList);
            syncThread.setPriority(Thread.MIN_PRIORITY);
            syncThread.start();  
        }
        catch(Exception e)
        {
            sendUpdateBroadcast(false);
        }
    }
}
