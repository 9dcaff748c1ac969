/*
 * Background service that takes download requests from start intents, checks them against the
 * download database and hands them to the download queue along with a handler bound to its own
 * worker thread. Messages posted to that handler are processed on the worker thread by
 * DownloadMessageHandler. That handler fills currentData, writes to the database and calls
 * broadcastDownloadStatus and showDownloadNotification here to inform the UI. onCreate must run
 * first, because it creates the thread, handler and DAO that onStartCommand uses; onDestroy closes
 * them again.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.httpservice.download.DownloadQueue;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.recentlyread.ReadNotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;

import java.io.Serializable;
import java.util.List;

public class DownloadContentService extends Service {
    
    /**
     * Created in onCreate and bound to the worker thread's looper, so every message it handles
     * runs off the main thread, one at a time in arrival order.
     */
    Handler handler;
    
    private Looper looper;
    
    private HandlerThread workerThread;
    
    /**
     * Set by DownloadMessageHandler for each message and read by updateTotals, which must only be
     * called after it is set.
     */
    DownloadData currentData = null;
    
    DownloadDao database;
    
    /**
     * Built by the field initializers before onCreate, so it is ready when startWorkerThread hands
     * it to the handler.
     */
    Handler.Callback messageCallback = new DownloadMessageHandler(this);
    
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that is not registered throws.
     */
    private BroadcastReceiver offlineDownloadReceiver = new OfflineDownloadReceiver(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * The thread must be started before getLooper, which waits until the started thread has
     * prepared its looper.
     */
    private void startWorkerThread() {
        // 工作线程，用于保证下载都保存到数据库
        workerThread = new HandlerThread("DownloadService");
        workerThread.start();
        looper = workerThread.getLooper();
        handler = new Handler(looper, messageCallback);
    }
    
    /**
     * Returns the itemId of the first fascicle entry, or null when the list is null or empty.
     */
    private String getFirstItemId(final DownloadData downloadData) {
        List<DownloadEntry> fascicles = downloadData.fascicles;
        if (fascicles != null && fascicles.size() > 0) {
            DownloadEntry firstEntry = fascicles.get(0);
            return firstEntry.itemId;
        }
        return null;
    }
    
    @Override
    public void onCreate() {
    	startWorkerThread();
        database = new DownloadDao(this);
        // While the service is alive, broadcasts with this action reach OfflineDownloadReceiver.
        IntentFilter offlineFilter = new IntentFilter("OFFLINE_DOWNLOAD_BROADCAST_listenlistencpxy");
        registerReceiver(offlineDownloadReceiver, offlineFilter);
        super.onCreate();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    /**
     * Undoes onCreate: the DAO is closed through its static close, the receiver is removed, and
     * the worker looper quits, which drops any messages still waiting in its queue.
     */
    @Override
    public void onDestroy() {
        // 关闭sqlite数据库
        DownloadDao.close();
        unregisterReceiver(offlineDownloadReceiver);
        if (workerThread != null) {
            workerThread.quit();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a restarted service may receive, is ignored, and so is one without a
        // "download" extra; an extra of any type other than downloadContent also reaches the
        // default return.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        
        Serializable obj = intent.getSerializableExtra("download");
        if (obj == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        
        if (obj instanceof downloadContent) {
            final downloadContent mDownloadContent = (downloadContent) obj;
            DownloadData downloadData = mDownloadContent.getmDownloadData();
            DownloadType requestType = mDownloadContent.getRequestMsgType();
            DownloadData dbData = null;
            
            // Update, pause-all, start-fascicle and delete requests skip this check; every other
            // type first looks up the stored record by content and chapter id. If that record is
            // already finished, the stored copy is broadcast as a start so the UI can show it as
            // done, and nothing is queued.
            if (!(requestType == DownloadType.DOWNLOAD_UPDATE
                    || requestType == DownloadType.DOWNLOAD_ALL_PAUSE || requestType == DownloadType.DOWNLOAD_START_FASCICLE
                    || requestType == DownloadType.DOWNLOAD_DELETE)) {
                
                dbData = database.query(downloadData.contentId, downloadData.chapterId);
                if (dbData != null
                        && dbData.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("downloadData", dbData);
                    broadcastDownloadStatus(bundle,
                            DownloadType.DOWNLOAD_START);
                    return super.onStartCommand(intent, flags, startId);
                }
            }
            
            switch (mDownloadContent.getRequestMsgType()) {
                // For a book that is already stored, the fascicles are merged. Each requested
                // entry whose bookId and chapterId pair is not yet stored is inserted and appended
                // to the stored list, and the stored record then replaces the request's data. For
                // example, stored A and B plus requested B and C leave A, B, C, and only C is
                // inserted.
                case DOWNLOAD_START_FASCICLE: {
                    DownloadData existData = database
                            .findByBookId(downloadData.bookId);
                    if (existData != null) {
                        List<DownloadEntry> fascicles = downloadData.fascicles;
                        List<DownloadEntry> existFascicles = existData.fascicles;
                        for (DownloadEntry entry : fascicles) {
                            String bookId = entry.bookId;
                            String catalogId = entry.chapterId;
                            boolean isExist = false;
                            for (DownloadEntry existEntry : existFascicles) {
                                if (existEntry.bookId.equals(bookId)
                                        && existEntry.chapterId.equals(catalogId)) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                database.insertEntry(entry);
                                existFascicles.add(entry);
                            }
                        }
                        ((downloadContent) obj).setmDownloadData(existData);
                    } else {
                        // A new book is stored whole: it takes its first fascicle's itemId and the
                        // row id that the DAO returns.
                        downloadData.firstItemId = getFirstItemId(downloadData);
                        downloadData.id = (int) database
                                .insertAndGetId(downloadData);
                        ((downloadContent) obj).setmDownloadData(downloadData);
                    }
                    
                    downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                    showDownloadNotification(downloadData);
                    break;
                }
                // Here dbData is non-null only when the record exists but is unfinished, because a
                // finished one returned earlier. Only a new record is inserted and announced with
                // db_type 1, but both cases show the starting notification.
                case DOWNLOAD_START: {
                    downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                    if (dbData == null) {
                        database.insertDownloadData(downloadData);
                        Bundle bundle = new Bundle();
                        bundle.putInt("db_type", 1);
                        bundle.putSerializable("downloadData", downloadData);
                        broadcastDownloadStatus(bundle, DownloadType.DOWNLOAD_START);
                    }
                    
                    showDownloadNotification(downloadData);
                    break;
                }
                // A pause only refreshes the notification with the state that the request carried.
                case DOWNLOAD_PAUSE: {
                    showDownloadNotification(downloadData);
                    break;
                }
				default:
					break;
            }
            
            // Every downloadContent request that gets this far, including update and delete, goes
            // to the queue with the worker-thread handler.
            DownloadQueue.getInstance().dispatchRequest(mDownloadContent,
                    handler);
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Chooses the broadcast action from the request type, falling back to the general download
     * action for start, pause and other types. Nothing is sent when bundle is null, so a caller
     * must pass a bundle for the broadcast to go out.
     */
    final void broadcastDownloadStatus(Bundle bundle, DownloadType requestType) {
        Intent intent = null;
        switch (requestType) {
	        case DOWNLOAD_START_FASCICLE: {
	            intent = new Intent("CLIENT_DOWNLOAD_BROADCAST_listenlistencpxy");
	            break;
	        }
	        case DOWNLOAD_UPDATE: {
	            intent = new Intent("CLIENT_UPDATE_BROADCAST_listenlistencpxy");
	            break;
	        }
	        case DOWNLOAD_START_NEWSPAPER: {
	            intent = new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST_");
	            break;
	        }
	        default:
	            intent = new Intent("CLIENT_DOWNLOAD_BROADCAST_listenlistencpxy");
	            break;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }
    
    /**
     * Recomputes currentData's totals from its fascicles: the size values are summed into
     * totalSize, and the non-empty fileSize strings are parsed and summed into totalBytes. With
     * sizes 100 and 250 and fileSize "2048" and "", totalSize becomes 350 and totalBytes "2048". A
     * non-numeric fileSize throws NumberFormatException.
     */
    final void updateTotals() {
        long totalSize = 0;
        long contentBytes = 0;
        for (DownloadEntry entry : currentData.fascicles) {
            totalSize += entry.size;
            if (entry.fileSize != null && !"".equals(entry.fileSize)) {
                contentBytes += Long.parseLong(entry.fileSize);
            }
        }
        
        // The long sum is narrowed to int here, so a total above Integer.MAX_VALUE wraps around.
        currentData.totalSize = (int) totalSize;
        currentData.totalBytes = String.valueOf(contentBytes);
    }
    
    /**
     * Shows the download notification for the record's current state.
     */
    final void showDownloadNotification(DownloadData data) {
        ReadNotificationHelper.show(getApplicationContext(), data,
                data.state, NotificationType.NOTIFICATION_DOWNLOAD);
    }
}
