/*
 * Runs resumable HTTP downloads one at a time on a single background HandlerThread and reports
 * each request's progress to a Handler the caller supplies. dispatchRequest records the request
 * and marks it waiting if another download is active. It then echoes the request to the callback
 * handler and posts it to the worker handler, whose callback is a DownloadCallback holding this
 * queue. downloadFile picks a resume offset and issues a ranged GET; saveResponseToFile appends
 * the body to disk and re-posts the request until the Content-Range total is reached, after which
 * onDownloadFinished queues the next unfinished fascicle, if there is one. Pause and delete
 * requests reach a running transfer only through pauseList, which the read loop checks between
 * chunks, and update downloads also keep their offset in a properties file.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.LogUtil;
import com.obletec.bplusc.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadQueue {
    /**
     * Lazily created by getInstance; the constructor starts the worker thread, so there is one
     * DOWNLOAD_THREAD for each instance created.
     */
    private static DownloadQueue instance;

    /**
     * URLs of downloads that were accepted and have not yet finished, failed or been deleted.
     * addDownloadingUrl removes a URL before adding it, so a URL appears at most once. A non-empty
     * list makes new start requests wait.
     */
    private List downloadingList;

    private Looper workerLooper;
    private HandlerThread downloadThread;
    private Handler callbackHandler;
    private Handler workerHandler;
    /**
     * In-memory copy of _update.cfg, which holds the update download's saved offset and total
     * size; getConfig and saveConfig load it lazily.
     */
    private Properties updateConfig;

    /**
     * Total byte size of the current target, taken from the Content-Range total or from a fascicle
     * entry. A value of 0 means not yet known, which makes downloadFile request a bounded 800 KB
     * range.
     */
    long fileSize = 0;

    /**
     * Resume offset of the current fascicle, loaded by findUnfinishedFascicle or taken from the
     * length of the partial file.
     */
    private long downloadedSize;
    private HttpConnection httpConnection;
    private List pendingList;

    /**
     * The request being handled. None of these four fields is assigned in this class, so they must
     * be set before downloadFile or saveResponseToFile runs.
     */
    downloadContent requestContent;
    DownloadData downloadData;
    String url;
    DownloadType requestType;

    /**
     * URLs that a running transfer must stop for. dispatchRequest adds to this list, and
     * consumePause removes an entry the first time the read loop finds it.
     */
    private List pauseList;

    /**
     * Set by loadConfig. saveConfig relies on this being non-null whenever updateConfig is, which
     * holds because only loadConfig creates updateConfig.
     */
    private File configFile;

    private DownloadQueue() {
        // A single connection is reused for every ranged request, so downloadFile resets its
        // headers and timeouts before each connect.
        httpConnection = HttpConnectionFactory.createConnection(0, FileUtils.getContext());
        // Field initializers have already run at this point, so callback is non-null when
        // initThread builds the worker handler.
        initThread();
        pauseList = new ArrayList();
        pendingList = new ArrayList();
        downloadingList = new ArrayList();

    }

    /**
     * Rounds a speed to two decimals with HALF_UP, e.g. 0.125 becomes 0.13. An infinite speed,
     * which occurs when no millisecond has elapsed, is returned as 0.0.
     */
    private double roundSpeed(double speed) {
        double roundSpeed = 0.00;
        if (speed != Double.NaN && !Double.isInfinite(speed)) {
            BigDecimal b = new BigDecimal(speed);
            roundSpeed = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return roundSpeed;
    }

    public static DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        LogUtil.debug("trace_2", "HttpDownloadQueue Instance Method");
        return instance;
    }

    /**
     * Assigned before the constructor body runs, which lets initThread pass it to the worker
     * Handler.
     */
    Handler.Callback callback = new DownloadCallback(this);

    // Gives the worker callback access to sendRequest.
    static void notifyCallback(DownloadQueue queue, NativeRequest request) {
        queue.sendRequest(request);
    }

    /**
     * Removing before adding keeps each URL once and moves a repeated URL to the end of the list.
     */
    private void addDownloadingUrl(String downloadingUrl) {
        if (downloadingList.contains(downloadingUrl)) {
            downloadingList.remove(downloadingUrl);
        }
        downloadingList.add(downloadingUrl);
        LogUtil.debug("trace_6", "update downoadlist size is " + downloadingList.size());
    }

    private void removeDownloadingUrl(String downloadingUrl) {
        if (downloadingList.contains(downloadingUrl)) {
            if (downloadingList.remove(downloadingUrl)) {
                LogUtil.debug("trace3", "remove downloadingUrl from downLoadList when download finished");
            }
        }
    }

    /**
     * Returns true, and consumes the pause entry, when the current transfer has been asked to
     * stop. For fascicle downloads the key looked up is the first fascicle's URL, not the URL
     * being read, so a pause filed under that URL stops whichever fascicle is running.
     */
    private boolean consumePause(String pausedUrl) {
        LogUtil.debug("trace_3", "download pauseListSize is " + pauseList.size());
        if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
            pausedUrl = ((DownloadEntry)downloadData.fascicles.get(0)).url;
        }
        if (pauseList.contains(pausedUrl)) {
            pauseList.remove(pausedUrl);
            removeDownloadingUrl(downloadData.url);
            if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                // Clearing only the in-memory cache; the caller's saveDownloadProgress then writes
                // the two progress keys back to the file.
                updateConfig.clear();
            }
            return true;

        }
        return false;
    }

    /**
     * Returns the URL of the first fascicle whose status is not DOWNLOAD_FINISH, or null when all
     * are finished or the list is empty. As a side effect it loads that entry's size and
     * downloaded bytes into fileSize and downloadedSize. fileSize keeps its previous value when
     * the entry has no size.
     */
    final String findUnfinishedFascicle() {
        List fascicleList = downloadData.fascicles;
        String url = null;

        for (Iterator iterator = fascicleList.iterator(); iterator.hasNext();) {
            DownloadEntry fascicleDownload = (DownloadEntry)iterator.next();
            if (fascicleDownload.status != DownloadState.DOWNLOAD_FINISH.ordinal()) {
                url = fascicleDownload.url;
                if (fascicleDownload.fileSize != null) {
                    fileSize = Long.valueOf(fascicleDownload.fileSize);
                }
                downloadedSize = fascicleDownload.downloadedSize;
                LogUtil.debug("trace_3", "fascicle download fileSize is " + fileSize);
                LogUtil.debug("trace_3", "fascicle download downloadSize is " + downloadedSize);
                break;
            }
        }

        return url;
    }

    /**
     * Chooses the resume offset, issues a ranged GET and returns whether the connection was made.
     * The offset comes from the saved config for update downloads and from the length of a
     * matching file on disk for other downloads. A file that is already as long as fileSize is
     * finished without any request, and false is returned.
     */
    final boolean downloadFile() {
        long downloadedCounts = 0L;

        if (requestType == DownloadType.DOWNLOAD_UPDATE) {
        	
            String tmpDownloadSize = getConfig(DownloadConfigKey.UPDATE_FILE_DOWNLOAD_SIZE
                    .toString());
            if (tmpDownloadSize != null) {
                downloadedCounts = Long.parseLong(tmpDownloadSize);
            }
        } else if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
            File f = findDownloadedFile();
            if (f == null) {
                downloadedCounts = 0L;
            } else {
                downloadedCounts = f.length();
                downloadedSize = downloadedCounts;
                // A finished fascicle goes through onDownloadFinished so that the next unfinished
                // fascicle is queued.
                if (downloadedCounts == fileSize) {
                    downloadData.totalSize = (int) fileSize;
                    downloadData.filePath = f.getPath();
                    updateFascicleProgress(url);
                    onDownloadFinished();
                    return false;
                }
            }

        } else {
            File f = findDownloadedFile();
            if (f == null) {
                downloadedCounts = 0L;
                downloadData.downloadedSize = 0;
                LogUtil.debug("trace_5", "change storeage position");
            } else {
                LogUtil.debug("trace_5", "downloaded file length is " + f.length());
                downloadedCounts = f.length();
                downloadData.downloadedSize = (int)downloadedCounts;
                if (downloadedCounts == fileSize) {
                    downloadData.filePath = StorageUtil.getDownloadDirectory() + f.getName();
                    updateStatus(DownloadState.DOWNLOAD_FINISH);
                    return false;
                }
            }
        }

        boolean returnValue = false;
        Map mapProperty = new HashMap();
        // Ask for the rest when less than 800 KB remain, otherwise for the next 800 KB
        if (fileSize != 0 && (fileSize - downloadedCounts) < 800 * 1024) {
            // Example: fileSize 1,000,000 and offset 500,000 leave 500,000 bytes, which is under
            // 819,200, so the header is bytes=500000-. With offset 0 the else branch asks for
            // bytes=0-819200.
            mapProperty.put("Range", "bytes=" + downloadedCounts + "-");
        } else {
            mapProperty.put("Range", "bytes=" + downloadedCounts + "-"
                    + (downloadedCounts + 800 * 1024));
        }

        // Timeouts are set again before every request because the same connection object serves
        // every download.
        httpConnection.setConnectTimeout(30000);
        httpConnection.setReadTimeout(30000);
        httpConnection.setRequestHeaders(mapProperty);

        // Makes up to three attempts. Timeout and I/O exceptions are retried after a 4 s sleep on
        // the worker thread, while a connect that returns false without throwing is not retried.
        // After the third failure the download is marked failed, which updateStatus stores as
        // paused.
        for (int attempts = 1; attempts <= 3; attempts++) {
            boolean shouldRetry = false;
            try {
                returnValue = httpConnection.connect(url, HttpMethod.HTTP_GET, true);
            } catch (SocketTimeoutException e) {
                shouldRetry = true;
                returnValue = false;
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                shouldRetry = true;
                returnValue = false;
                e.printStackTrace();
            } catch (IOException e) {
                shouldRetry = true;
                returnValue = false;
                e.printStackTrace();
            }

            // Do we need to retry the request?
            if (shouldRetry == false) {
                break;
            } else {
                if (attempts == 3) {
                	updateStatus(DownloadState.DOWNLOAD_FAIL);
                } else {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return returnValue;
    }

    // Looks for an already saved file whose name contains the file name derived from the url
    private File findDownloadedFile() {
        File f = null;
        String title = FileUtils.getFileName(url);
        if (title != null) {
            File dir = new File(StorageUtil.getDownloadDirectory());
            if (dir.exists()) {
                for (File alreadySavedFile : dir.listFiles()) {
                    if (alreadySavedFile.getName().contains(title)) {
                        f = alreadySavedFile;
                        break;
                    }
                }
            } else {
                // A missing directory is created and null is returned, so the download starts at
                // offset 0.
                dir.mkdirs();
            }
        }

        return f;
    }

    /**
     * Reloads from disk whenever the cache is null or empty, so a cleared cache is read back from
     * _update.cfg on the next access.
     */
    final String getConfig(String key) {
        if (updateConfig == null || updateConfig.isEmpty()) {
            loadConfig();
        }
        return (String)updateConfig.get(key);
    }

    /**
     * Stores the given offset together with the current fileSize, so an interrupted update
     * download can resume from the config file.
     */
    private void saveDownloadProgress(long downloadSize) {
        Map config = new HashMap();
        config.put(DownloadConfigKey.UPDATE_FILE_DOWNLOAD_SIZE.toString(),
                String.valueOf(downloadSize));
        config.put(DownloadConfigKey.UPDATE_FILE_TOTAL_SIZE.toString(), String.valueOf(fileSize));
        saveConfig(config);
    }

    /**
     * Streams one ranged response into the target file. Returns true when the stream ended, a
     * pause stopped it, or every byte was already on disk; returns false on failure or when the
     * response has no Content-Range. While bytes are still missing it re-posts the request to the
     * worker queue so that downloadFile fetches the next range.
     */
    final boolean saveResponseToFile() {
        String contentRange = httpConnection.getResponseHeader("Content-Range");
        if (contentRange != null && !"".equals(contentRange)) {
            // The total follows the slash: bytes 0-819200/2000000 yields fileSize 2000000, which
            // replaces any earlier size.
            int startIndex = contentRange.indexOf("/") + 1;
            fileSize = Long.parseLong(contentRange.substring(startIndex));
            long downloadedCounts = 0L;
            FileOutputStream fos = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            boolean isComplete = false;
            if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                String tmpDownloadSize = getConfig(DownloadConfigKey.UPDATE_FILE_DOWNLOAD_SIZE
                        .toString());
                if (tmpDownloadSize != null) {
                    downloadedCounts = Long.parseLong(tmpDownloadSize);
                }
            } else {
                if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
                    downloadedCounts = downloadedSize;
                } else {
                    downloadedCounts = downloadData.downloadedSize;
                }
                LogUtil.debug("trace_5", "downloadedcount is " + downloadedCounts);
            }

            // A response for bytes that are all on disk already finishes the download and reports
            // it without reading the body.
            if (downloadedCounts == fileSize) {
                updateStatus(DownloadState.DOWNLOAD_FINISH);
                sendRequest(requestContent);
                return true;
            }

            is = httpConnection.getInputStream();
            bis = new BufferedInputStream(is);// 转为缓冲流，加快文件读写速度
            String contentDisposition = httpConnection.getResponseHeader("Content-disposition");
            String path = StorageUtil.getStorageRoot();
            String name;
            File f;
            // Update packages are saved as name.apk under Books in the storage root. Other
            // downloads take their extension from the Content-disposition text after its last dot,
            // with slashes stripped, e.g. attachment; filename=a.epub gives .epub.
            if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                name = FileUtils.getFileName(url) + ".apk";
                File dir = new File(path + "/com.norsavio.client/Books/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                f = new File(path + "/com.norsavio.client/Books/" + "/" + name);
            } else {
                String postfix = "";
                if (contentDisposition != null && contentDisposition.lastIndexOf(".") >= 0) {
                    postfix = contentDisposition.substring(contentDisposition.lastIndexOf("."))
                            .replace("/", "").replace("\\", "");
                }
                name = FileUtils.getFileName(url, postfix);
                File dir = new File(StorageUtil.getDownloadDirectory());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                f = new File(StorageUtil.getDownloadDirectory() + "/" + name);
            }
            LogUtil.debug("trace_3", "download filename is " + name);
            downloadData.filePath = f.getPath();
            try {
                // Append mode is what makes ranged resumption work: bytes go after the partial
                // file, so the offset sent in the Range header must equal the file's length.
                fos = new FileOutputStream(f, true);

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                updateStatus(DownloadState.DOWNLOAD_FAIL);
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
            try {
                byte buf[] = new byte[1024 * 8];// 缓冲区
                long downloadCounts = 0;
                long tmpStartTime = System.currentTimeMillis();
                boolean stopCondition = true;
                while (stopCondition) {
                    // Reads up to 8 KB at a time. A return of -1 means this range's body is used
                    // up, not necessarily the whole file.
                    int counts = bis.read(buf, 0, buf.length);
                    if (counts == -1) {
                        isComplete = true;
                        break;
                    }
                    LogUtil.debug("trace", "HttpDownloadQueue counts is " + counts);
                    // The pause check comes before the write, so the chunk just read is discarded
                    // and downloadedCounts still matches the bytes on disk.
                    if (consumePause(url)) {
                        LogUtil.debug("trace_3", "save download file ,current download is paused");
                        downloadData.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
                    	requestContent.setmDownloadData(downloadData);
                        fos.close();
                        bis.close();
                        if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                            saveDownloadProgress(downloadedCounts);
                        }
                        return true;
                    }
                    fos.write(buf, 0, counts);
                    downloadedCounts += counts;
                    downloadCounts += counts;
                    LogUtil.debug("trace", "Read InputStream count is " + counts);
                    LogUtil.debug("trace", "downloadedCounts is " + downloadedCounts);
                    LogUtil.debug("trace", "filetotal is " + fileSize);

                    // Speed is bytes read since the window started divided by elapsed
                    // milliseconds, i.e. bytes per ms. For example, 51200 bytes in 100 ms gives
                    // 512.0. With 0 ms elapsed the division gives Infinity, which roundSpeed turns
                    // into 0.0.
                    long tmpCostTime = System.currentTimeMillis() - tmpStartTime;
                    double tmpSpeed = (double)downloadCounts / tmpCostTime;

                    if (tmpSpeed > 0) {
                        tmpSpeed = roundSpeed(tmpSpeed);
                    }
                    String realSpeed = String.valueOf(tmpSpeed);
                    LogUtil.debug("trace", "speed " + realSpeed);
                    LogUtil.debug("trace", "totalsize " + fileSize);
                    LogUtil.debug("trace", "downloadsize " + downloadedCounts);

                    // The live downloadData is updated after every chunk, but listeners are
                    // notified only at the window boundary below.
                    downloadData.speed = tmpSpeed;
                    downloadData.totalSize = (int) fileSize;
                    downloadData.downloadedSize = (int)downloadedCounts;
                    if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
                        updateFascicleProgress(url);
                    }
                    updateStatus(DownloadState.DOWNLOAD_STARTING);
                    // 回调方法
                    LogUtil.debug("HttpDownloadQueue", "callback service ");

                    requestContent.setmDownloadData(downloadData);

                    // Each window of more than 102400 bytes restarts the speed measurement and
                    // sends one progress callback.
                    if (downloadCounts > 100 * 1024) {
                        tmpStartTime = System.currentTimeMillis();
                        downloadCounts = 0;
                        if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
                            updateFascicleProgress(url);
                        }
                        downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                    	requestContent.setmDownloadData(downloadData);
                        // Fascicle progress is sent as a clone of the request carrying a clone of
                        // the data, instead of the live objects this loop keeps changing.
                        if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
                            DownloadData dd = null;
                            downloadContent dc = null;
                            try {
                            	dc = (downloadContent)requestContent.clone();
                    			dd = (DownloadData)downloadData.clone();
                    		} catch (CloneNotSupportedException e) {
                    			e.printStackTrace();
                    		}
                    		dc.setmDownloadData(dd);
                    		sendRequest(dc);
                        } else {
                            sendRequest(requestContent);
                        }
                    }
                }
            } catch (FileNotFoundException e) { 
                updateStatus(DownloadState.DOWNLOAD_FAIL);

                e.printStackTrace();
                if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                    saveDownloadProgress(downloadedCounts);
                }
                return false;
            } catch (IOException e) {

                // A read or write error marks the download failed, which is stored as paused. For
                // update downloads the bytes written so far are recorded so the download can
                // resume.
                updateStatus(DownloadState.DOWNLOAD_FAIL);
                if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                    saveDownloadProgress(downloadedCounts);
                }
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every exit, including the pause return, so streams already closed there
                // are closed again here.
                try {

                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                    if (bis != null) {
                        bis.close();
                        bis = null;
                    }
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Progress is saved after every range, not only on pause or failure, so an update
            // resumes from the last completed range.
            if (requestType == DownloadType.DOWNLOAD_UPDATE) {
                saveDownloadProgress(downloadedCounts);
            }
            // If bytes are still missing, the same request goes to the front of the worker queue,
            // so the next range is fetched before any waiting download.
            if (downloadedCounts < fileSize) { 
                Message message = new Message();
                Bundle mbundle = new Bundle();
                mbundle.putSerializable("download", requestContent);
                message.setData(mbundle);
                workerHandler.sendMessageAtFrontOfQueue(message);

            } else if (downloadedCounts == fileSize) {
                if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
                    onDownloadFinished();
                } else {
                    onDownloadFinished();
                }
            }

            return isComplete;
        } else {
            // Without Content-Range the total cannot be known, so nothing is written and the
            // download is left paused.
            downloadData.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
        }
        return false;
    }

    /**
     * Marks the current target finished and, for fascicle downloads, queues the next unfinished
     * fascicle; returns true only when one was queued. For update downloads the config is cleared
     * and its file deleted, so a later update starts from zero.
     */
    private boolean onDownloadFinished() {
        if (requestType == DownloadType.DOWNLOAD_UPDATE) {
            updateConfig.clear();
            FileUtils.deleteFile(StorageUtil.getStorageRoot() + "/com.norsavio.client/Books/"
                    + "_update.cfg");

        }

        updateStatus(DownloadState.DOWNLOAD_FINISH);

        boolean isNextAvaliable = false;
        if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
            LogUtil.debug("trace_3", "download fascicle completed,updateDB");
            downloadedSize = 0;
            // The finished fascicle's record is written first, keyed by the url field.
            updateFascicleProgress(url);

            // This local shadows the url field, which still names the fascicle that just finished.
            String url = findUnfinishedFascicle();
            downloadContent xxx = null;
			DownloadData dd = null;
			try {
				xxx = (downloadContent)requestContent.clone();
				dd = (DownloadData)downloadData.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
    		xxx.setmDownloadData(dd);
            // The clone marked DOWNLOAD_STARTING is posted to the front of the worker queue, so
            // the next fascicle starts before other waiting downloads; the live data is also
            // marked as starting.
            if (url != null) {
            	dd.state =DownloadState.DOWNLOAD_STARTING.ordinal();
                isNextAvaliable = true;

                Message message = new Message();
                Bundle mbundle = new Bundle();
                mbundle.putSerializable("download", xxx);
                message.setData(mbundle);
                workerHandler.sendMessageAtFrontOfQueue(message);

                downloadData.state = DownloadState.DOWNLOAD_STARTING.ordinal();
            } else {
                isNextAvaliable = false;
            }

        } else {
            // Resetting the size means the next download's first range is bounded at 800 KB until
            // its Content-Range is seen.
            fileSize = 0;
        }
        return isNextAvaliable;

    }

    /**
     * Adds each active URL to pauseList once; each running transfer then stops at its next chunk
     * through consumePause.
     */
    private void pauseAllDownloads() {
        if (downloadingList != null && downloadingList.size() > 0) {
        	for(Object file : downloadingList){
        		String tmpUrl = (String)file;
        		if(!pauseList.contains(tmpUrl)){
        			pauseList.add(tmpUrl);
        		}
        	}
        }

    }

    /**
     * Creates the config file empty when it is missing, otherwise loads it. Load errors are only
     * logged, which leaves any entries already in the cache.
     */
    private void loadConfig() {
        if (updateConfig == null) {
            updateConfig = new Properties();
        }

        configFile = new File(StorageUtil.getStorageRoot() + "/com.norsavio.client/Books/"
                + "_update.cfg");
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(configFile);
                updateConfig.load(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Copies state, downloaded size, speed and file path from downloadData onto every fascicle
     * entry with this URL. A null or empty URL changes nothing.
     */
    private void updateFascicleProgress(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        List fascicleUpdate = downloadData.fascicles;
        for (DownloadEntry obj : (List<DownloadEntry>)fascicleUpdate) {
            if (url.equals(obj.url)) {
                obj.status = downloadData.state;
                obj.downloadedSize = downloadData.downloadedSize;
                LogUtil.debug("trace_3", "update fascicle downloadsize is " + downloadData.downloadedSize);
                obj.speed = downloadData.speed;
                obj.filePath = downloadData.filePath;
            }
        }
        downloadData.fascicles = fascicleUpdate;
    }

    /**
     * Merges the given keys into the cached properties and rewrites the whole file, so other keys
     * survive only if they were already loaded.
     */
    private void saveConfig(Map configs) {
        if (updateConfig == null) {
            loadConfig();
        }
        for (Object key : configs.keySet()) {
            updateConfig.setProperty((String)key, (String)configs.get(key));
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(configFile);
            updateConfig.store(fos, "Update_Configuration File");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A failure is stored as DOWNLOAD_PAUSE so the item can be resumed, and a finish forces
     * downloadedSize to fileSize. Every state, including those with no case, pushes downloadData
     * back into requestContent.
     */
    private void updateStatus(DownloadState downloadState) {
        switch (downloadState) {
        case DOWNLOAD_FINISH:
            downloadData.state = DownloadState.DOWNLOAD_FINISH.ordinal();
            downloadData.finishTime = System.currentTimeMillis();
            downloadData.downloadedSize = (int)fileSize;
            removeDownloadingUrl(downloadData.url);
            break;
        case DOWNLOAD_FAIL:
            downloadData.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
            removeDownloadingUrl(downloadData.url);
            break;
        default:
            break;
        }

        requestContent.setmDownloadData(downloadData);

    }

    /**
     * Posts the request under the key download to the callback Handler supplied by the latest
     * dispatchRequest.
     */
    private void sendRequest(NativeRequest downloadContent) {
        Message callbackMsg = new Message();
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("download", downloadContent);
        callbackMsg.setData(mbundle);
        callbackHandler.sendMessage(callbackMsg);
    }

    /**
     * getLooper waits until the new thread's looper exists, so workerHandler is bound to it before
     * the constructor returns.
     */
    private void initThread() {
        downloadThread = new HandlerThread("DOWNLOAD_THREAD");
        downloadThread.start();
        workerLooper = downloadThread.getLooper();
        workerHandler = new Handler(workerLooper, callback);
    }


    /**
     * Entry point for all requests. Start and update requests are echoed to callbackHandler with
     * their new state and queued on the worker with msg.what set to the data id, which lets a
     * later delete of a waiting item remove it with removeMessages. Pause, pause-all and delete
     * requests only change pauseList or the queue, and then return.
     */
    public void dispatchRequest(NativeRequest request, Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        downloadContent downloadContent = null;
        if (request instanceof downloadContent) {
            downloadContent = (downloadContent)request;
        }
        DownloadType type = null;
        Message msg = null;

        if (downloadContent != null) {
            type = downloadContent.getRequestMsgType();
            String urlstring = downloadContent.getRequestURL();
            DownloadData content = downloadContent.getmDownloadData();
            switch (type) {
            case DOWNLOAD_START_FASCICLE:
            	 // Same rule as DOWNLOAD_START below, applied to fascicle requests.
            	 if (!downloadingList.contains(content.url)) { 
            		 if (downloadingList.size() > 0) {
                         content.state = DownloadState.DOWNLOAD_WAIT.ordinal();
                     } 
                 } else {
                     return;
                 }
            	 
            	 break;
            case DOWNLOAD_START:
                // if the running download queue already contains the task,
                // don't download it again
                if (!downloadingList.contains(content.url)) {
                    if (downloadingList.size() > 0) {
                        content.state = DownloadState.DOWNLOAD_WAIT.ordinal();
                    } 
                } else {
                    return;
                }
                break;
            case DOWNLOAD_DELETE:
                LogUtil.debug("trace_3", "delete book status is " + DownloadState.values()[content.state].toString());
                LogUtil.debug("trace_3", "url is " + urlstring);
                // content.state holds a DownloadState ordinal, so indexing values() recovers the
                // enum.
                DownloadState state = DownloadState.values()[content.state];
                // A running download is stopped through pauseList, while a waiting one is dropped
                // from the worker queue by its id, which dispatchRequest uses as msg.what.
                switch (state) {
                case DOWNLOAD_STARTING:
                    if (!pauseList.contains(urlstring)) {
                        pauseList.add(urlstring);
                    }
                    break;
                case DOWNLOAD_WAIT:
                    workerHandler.removeMessages(content.id);
                    break;
                default:
                    break;
                }
                removeDownloadingUrl(content.url);
                sendRequest(downloadContent);
                LogUtil.debug("trace_2", "pauseList size is " + pauseList.size());
                return;
            case DOWNLOAD_ALL_PAUSE: 
                if (downloadingList != null && downloadingList.size() > 0) { 
                    pauseAllDownloads();
                }
                return;
            case DOWNLOAD_PAUSE:
                LogUtil.debug("trace_2", "httpDownloadQueue downloadHttpContent method ,pause case");
                LogUtil.debug("trace_2", "downloadurl is " + urlstring);
                LogUtil.debug("trace_2", "DownloadData URL is " + content.url);
                // The new state is for the caller; the running transfer notices the pause only
                // when the read loop next checks pauseList.
                content.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
                if (!pauseList.contains(urlstring)) {
                    pauseList.add(urlstring);
                }
                LogUtil.debug("trace_2", "pauseList size is " + pauseList.size());
                LogUtil.debug("trace_2", "pauseList size is " + pauseList.size());
                return;
            case DOWNLOAD_UPDATE:
                // Any apk left by an earlier update is deleted before the update is queued,
                // because saveResponseToFile appends to that file.
                String path = StorageUtil.getStorageRoot();

                String temp = FileUtils.getFileName(content.url);
                String name = temp + ".apk";
                File f = new File(path + "/com.norsavio.client/Books/" + "/" + name);
                if (f.exists()) {
                    f.delete();
                }

                content.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                if (updateConfig != null) {
                    updateConfig.clear();
                }
                break;
            default:
                break;
            }
            downloadContent.setmDownloadData(content);
            addDownloadingUrl(content.url);
            sendRequest(downloadContent);
            msg = new Message();
            Bundle mbundle = new Bundle();
            mbundle.putSerializable("download", downloadContent);
            msg.setData(mbundle);
            msg.what = downloadContent.getmDownloadData().id;
        }
        // Update requests go ahead of queued downloads; other requests wait behind the messages
        // already queued.
        if (type == DownloadType.DOWNLOAD_UPDATE) {
            workerHandler.sendMessageAtFrontOfQueue(msg);
        } else {
            workerHandler.sendMessage(msg);
        }

    }

}
