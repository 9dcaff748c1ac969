/*
 * Drives content downloads through one shared controller. startDownload checks network and free
 * space, fills a DownloadData from the caller's parameter map and sends it through
 * DownloadContentPresenter or DownloadPresenter, while startFascicleDownload and downloadFascicles
 * consult DownloadDao records, notify the presenter and start DownloadThread workers. Every
 * presenter is built with the same Handler, whose callback is a ResponseHandler holding this
 * controller, so replies act on these mutable fields. prepareRequestParams fills the charge fields
 * and ends in requestBookInfo, which also sends the productId set by openChapterInfo. Toasts,
 * dialogs and DAO access all use the static appContext.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.content.DownloadThread;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.PaymentPresenter;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.app.LoadingDialog;
import com.norsavio.client.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadContentController {

    public static DownloadContentController instance;

    /**
     * Content type kept as a string, taken from the "contentType" parameter or forced to "1";
     * StringUtils.getContentType turns it into the number the start methods branch on.
     */
    private String downloadType;
    private String contentId;
    private String catalogId;
    private String chapterId;
    private String fascicleId;
    private String productId;
    private String pageId = "-99";

    private String blockId = "-1";
    LoadingDialog progressDialog;
    private DownloadDao database;
    private DownloadContentPresenter imagePresenter;
    private DownloadPresenter contentPresenter;
    /**
     * Overwritten by every non-null context given to getInstance, so all UI and DAO work uses
     * whichever context was stored last.
     */
    static Context appContext;
    private Bundle imageBundle;
    DownloadContentPresenter downloadPresenter;
    private PaymentPresenter bookInfoPresenter;
    DialogBuilder alertDialog;
    int status;
    private String chargeMode;
    DownloadData downloadData;
    boolean networkAvailable;
    private String description;
    String productName;
    /**
     * simsi, stoken, count and counter are set only in prepareRequestParams and sent by
     * requestBookInfo; calling requestBookInfo first sends null and 0.
     */
    private String simsi;
    private String stoken;
    private int count;
    private int counter;
    private String authorName;
    Bundle requestBundle;
    /**
     * Changed only through setDownloading and read only by startFascicleDownload, where it picks
     * the "downloading" toast over the "already downloaded" one.
     */
    private static boolean downloading = false;
    static boolean stateFlag = false;
    private DownloadContentController() {
    }
    
    /**
     * Synchronized so concurrent first calls cannot build two instances; a null context keeps the
     * old appContext, so some call must pass a real context before any method that shows UI or
     * opens the DAO.
     */
    public static synchronized DownloadContentController getInstance(Context context) {
        if (context != null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new DownloadContentController();
        }
        return instance;
    }
    
    public LoginTask loginListener = new ControllerRetryTask(this);

    /**
     * Field initializers run inside the private constructor, and the handler declared below is
     * built from this callback on the constructing thread's Looper; Handler throws when that
     * thread has none, so the first getInstance call must come from a Looper thread such as the
     * main one.
     */
    private Handler.Callback handlerCallback = new ResponseHandler(this);
    
    /**
     * 消息处理Handler
     */
    Handler handler = new Handler(handlerCallback);

    /**
     * 启动下载线程
     * 
     * @param fascicleId
     */
    void startDownloadTask(String fascicleId, String chapterId, String contentType) {
        // Any exception while building or starting the worker is only printed, so the caller gets
        // no sign of failure.
        try {
            DownloadThread t = new DownloadThread(fascicleId, chapterId, contentType, appContext, 2); // 下载图书
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs downloadData set earlier by startDownload or startFascicleDownload and a list of
     * DownloadEntry items; the presenter hears about the whole batch first, then one
     * DownloadThread gets every fascicle id, so three entries give an array of three ids.
     */
    void downloadFascicles(List list) {
        try {
            downloadData.fascicles = downloadData.entries = list;

            downloadPresenter = new DownloadContentPresenter(appContext, handler, DownloadType.DOWNLOAD_START_FASCICLE);
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadData", downloadData);
            downloadPresenter.sendRequest(bundle);

            String[] fascicleIds = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
               DownloadEntry entryTemp = (DownloadEntry) list.get(i);
               fascicleIds[i] = entryTemp.fascicleId;
            }
                
           DownloadThread t = new DownloadThread(fascicleIds, appContext); // 下载图书
           t.start();
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDownloading(boolean downloading) {
        DownloadContentController.downloading = downloading;
    }
    
    /**
     * response must be a ProductInfo or the cast throws; the product id stored here is what a
     * later requestBookInfo sends. The result is always true.
     */
    boolean openChapterInfo(int requestCode, Object response) {
        ProductInfo productInfo = (ProductInfo) response;
        productName = productInfo.getProductName();
        productId = productInfo.getProductId();
        Intent intent;

        intent = new Intent(appContext, ChapterProductInfo.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        if (chapterId != null)
            intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "4");
        intent.putExtra("downloadType", downloadType);
        intent.putExtra("REQUEST_TAG", requestCode);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        // appContext need not be an Activity, and Android refuses to start an activity from a
        // non-Activity context without FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
        intent.putExtra("CHARGEMODE", chargeMode);
        appContext.startActivity(intent);
        return true;
	}
    
    /**
     * 判断资源是否已下载
     * 
     * @param contentId
     * @param fascicleId
     * @return
     */
    private boolean isChapterDownloaded(String contentId, String fascicleId) {
        // fascicleId 为空时视为已下载
        if (StringUtils.isEmpty(fascicleId)) {
            return true;
                    }

        if (database == null) {
            database = new DownloadDao(DownloadContentController.appContext);
        }

        // 获取需要下载的某章的数据实体
        DownloadData d = database.queryData(contentId);
        // 如果这本书没有被下载过
        if (d == null) {
            return false;
                }

        // The first entry with a matching fascicleId decides: a null path counts as downloaded, an
        // existing file only when status is 3, and a missing file resets the record and returns
        // false. An existing file with status 1, for example, gives false and leaves the record
        // alone.
        Iterator iterator = d.entries.iterator();
        while (iterator.hasNext()) {
            DownloadEntry e = (DownloadEntry) iterator.next();
            if ((e.fascicleId != null) && e.fascicleId.equals(fascicleId)) {
                String localPath = e.filePath;
                if (localPath == null) {
                    return true;
                }

                if (new File(localPath).exists()) {
                    return e.status == 3;
                } else {
                    // 数据库记录的文件不存在时重置该条目
                    database.resetEntry(contentId, fascicleId, d.id);
                    return false;
                    }
                }
            }
        return false;
                    }

    /**
     * 是否有下载
     * 
     * @param contentId
     * @param chapterId
     * @param contentType
     * @return
     */
    private boolean hasDownloadTask(String contentId, String chapterId, int contentType) {

        // Types 1, 3 and 7 match on content id only, types 2 and 5 on content and chapter id, and
        // any other type passes a null filter and null arguments. For type 2 with ids "A" and "B"
        // the filter is "download.content_id= ? and chapter_id= ?" with both ids.
        String selection = null;
        String[] selectionArgs = null;

        switch (contentType) {

            case 1:
                selection = "download.content_id= ?";
                selectionArgs = new String[] { this.contentId };
                break;
            case 2:
            case 5:
                selection = "download.content_id= ? and chapter_id= ?";
                selectionArgs = new String[] { contentId, chapterId };
                break;
            case 3:
            case 7:
                selection = "download.content_id= ?";
                selectionArgs = new String[] { contentId };
                break;
            default:
                break;
        }

        DownloadData download = null;

        if (database == null) {
            database = new DownloadDao(appContext);
        }

        List list = database.queryList(selection, selectionArgs, null);

        // True only when the query returns a row and its first element is non-null.
        if (list != null && list.size() > 0) {
            download = (DownloadData) list.get(0);
        }

        if (download != null) {
            return true;
        }

        return false;
    }

    /**
     * Needs database already created, which startDownload does before calling. The first stored
     * entry of this content is reset before the duplicate check, so the reset happens even when
     * the method only shows the "downloading" toast.
     */
    private void startBookDownload() {

        int contentType = StringUtils.getContentType(downloadType);

        DownloadData storedData = database.queryData(contentId);
        int entrySize = 0;
        if (storedData != null && storedData.entries != null) {
        	entrySize = storedData.entries.size();
        }
        if (entrySize > 0) {
        	String fascicleId = ((DownloadEntry) storedData.entries.get(0)).fascicleId;
			database.resetEntry(contentId, fascicleId, storedData.id);
        } 
        // 检查是否有下载任务
        final boolean flag = hasDownloadTask(contentId, chapterId, contentType);
        if (flag) {
            if (contentType ==7) {
                Toast.makeText(appContext, appContext.getString(R.string.newspaper_downloading), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
            }
        } else {
            showProgress();
            downloadPresenter = new DownloadContentPresenter(appContext, handler, DownloadType.GENERALIZATION_HTTP);
            // Both start methods reuse this bundle, so it is cleared to keep keys from the
            // previous request out of this one.
            if (requestBundle != null) {
                requestBundle.clear();
            } else {
                requestBundle = new Bundle();
            }
            DownloadData tempDownloadData = null;
            try {
                // The presenter gets a clone, not the shared downloadData; if cloning throws, null
                // goes under "downloadData" and the request is still sent.
                tempDownloadData = (DownloadData) downloadData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            requestBundle.putSerializable("downloadData", tempDownloadData);

            downloadPresenter.sendRequest(requestBundle);
        }
    }

    /**
     * 开启下载
     */
    final void startPresenterDownload() {
        // Same duplicate check as startBookDownload but with no entry reset; the request goes
        // through DownloadPresenter and also carries the content id as a plain string.
        int contentType = StringUtils.getContentType(downloadType);
        // 检查是否有下载任务
        final boolean flag = hasDownloadTask(contentId, chapterId, contentType);
        if (flag) {
            if (contentType == 7) {
                Toast.makeText(appContext, appContext.getString(R.string.newspaper_downloading), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
            }
        } else {
            showProgress();
            contentPresenter = new DownloadPresenter(appContext, handler);
            if (requestBundle != null) {
                requestBundle.clear();
            } else {
                requestBundle = new Bundle();
            }
            DownloadData tempDownloadData = null;
            try {
                tempDownloadData = (DownloadData) downloadData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            requestBundle.putString("contentId", tempDownloadData.contentId);
            requestBundle.putSerializable("downloadData", tempDownloadData);
            contentPresenter.sendRequest(requestBundle);
            
        }
    }

    /**
     * 
     * 准备请求参数并请求图书信息
     */

    final void prepareRequestParams() {
        // The whole-content branch runs only when chapterId is null and chargeMode is "2" or "3"
        // ignoring case: it sets chapterId "-1" and count -1, while other cases keep chapterId and
        // use count 1. For example, chapterId null, chargeMode "3" and a login type other than 2
        // give chapterId "-1", count -1, counter 0 and null simsi and stoken.
        if (chapterId == null
                && !(chargeMode == null || (!chargeMode.equalsIgnoreCase("2") && !chargeMode.equalsIgnoreCase("3")))) {
            if (LoginModel.getInstance().getLoginType() == 2) {
                chapterId = "-1";
                fascicleId = null;
                count = -1;
                // The shared counter is pre-incremented so each request gets a new value, and
                // stoken is derived from that same value, so the two travel as a pair.
                counter = ++PhoneStateManager.sessionCounter;
                simsi = PhoneStateManager.getInstance(appContext).getImsiDigest();
                stoken = PhoneStateManager.getStoken(PhoneStateManager.getInstance(appContext).getDecryptedPhone(),
                        counter);

            } else {
                chapterId = "-1";
                fascicleId = null;
                count = -1;
                counter = 0;
                simsi = null;
                stoken = null;
            }
        } else {//其它
            if (LoginModel.getInstance().getLoginType() == 2) {
                fascicleId = null;
                count = 1;
                counter = ++PhoneStateManager.sessionCounter;
                simsi = PhoneStateManager.getInstance(appContext).getImsiDigest();
                stoken = PhoneStateManager.getStoken(PhoneStateManager.getInstance(appContext).getDecryptedPhone(),
                        counter);

            } else {
                fascicleId = null;
                count = 1;
                counter = 0;
                simsi = null;
                stoken = null;
            }
        }
        requestBookInfo();
    }

    /**
     * 隐藏进度条
     */
    final void dismissProgress() {
        // Nulling the field matters because showProgress only builds a dialog while progressDialog
        // is null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void onStop() {
    }

    /**
     * The order screen sends an order whose result comes back to this controller's handler; the
     * native service is bound first.
     */
    public void prepareDownload() {
        AbsPresenter.bindNativeService(appContext);
    }

    /**
     * 启动下载
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void startDownload(Bundle bundle) {

        // A new DownloadData replaces the old one before any check, even when the method returns
        // early. The bundle must hold a HashMap under "DownloadParams"; a missing "DownloadType"
        // reads as -1.
        downloadData = new DownloadData();

        if (NetStateManager.isNetworkAvailable() == false) {
            if(DownloadContentController.appContext == null) {
            	DownloadContentController.appContext = FileUtils.getContext();
            }
            Toast.makeText(appContext, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            return;
        }


        if (checkStorageSpace() == false)
            return;

        HashMap downloadParams = (HashMap) bundle.getSerializable("DownloadParams");
        // Only 1 and 2 are handled; for any other value this.downloadType and chapterId keep what
        // an earlier call left on this singleton, no download starts, and only the cover image may
        // be requested.
        int downloadType = bundle.getInt("DownloadType", -1);

        if (database == null) {
            database = new DownloadDao(appContext);
        }
        contentId = (String) downloadParams.get("contentID");
        authorName = (String) downloadParams.get("authorName");
        catalogId = (String) downloadParams.get("catalogId");
        String contentName = (String) downloadParams.get("contentName");
        if (contentName == null) {
            contentName = "";
        }
        String imageUrl = (String) downloadParams.get("bigLogo");

        chargeMode = (String) downloadParams.get("chargeMode");
        String chapterName = null;
        // Type 1 reads the content type from the map and keeps a chapter id only for content types
        // 2 and 5, clearing it otherwise; type 2 forces "1" and leaves chapterId untouched.
        switch (downloadType) {

            case 1:
                this.downloadType = (String) downloadParams.get("contentType");
                switch (StringUtils.getContentType(this.downloadType)) {
                    case 2:
                    case 5:
                        chapterId = (String) downloadParams.get("chapterID");
                        chapterName = (String) downloadParams.get("chapterName");
                        break;
                    default:
                        chapterId = null;
                        break;
                }
                description = (String) downloadParams.get("description");
                break;
            case 2:
                this.downloadType = "1";
                break;
        }

        String title;// 要下载的名称
        // With contentName "Title", chapterName "Ch 3" and authorName "Writer" the title is "Title
        // Ch 3  ( Writer )"; without chapter or author it is the content name alone.
        if (chapterName != null) {
            title = contentName + " " + chapterName;
        } else {
            title = contentName;
        }
        if (authorName != null) {
            title += "  ( " + authorName + " )";
        }

        if (this.downloadType != null) {
            downloadData.title = title;

            downloadData.contentType = this.downloadType;
            downloadData.state = DownloadState.DOWNLOAD_WAIT.ordinal();
            downloadData.contentId = downloadData.bookId = contentId;
            downloadData.contentName = downloadData.name = contentName;
            downloadData.imageUrl = imageUrl;
            downloadData.logo = imageUrl;
            // A missing charge mode is stored as "0", and startFascicleDownload starts a worker
            // thread only for a mode other than "0".
            downloadData.chargeMode = chargeMode == null ? "0" : chargeMode;
            downloadData.chapterId = chapterId;
            downloadData.chapterName = chapterName;
            downloadData.description = description;
            downloadData.catalogId = this.catalogId;

            switch (downloadType) {
                case 1:

                    startBookDownload();
                    break;
                case 2:
                    startPresenterDownload();
                    break;
                default:
                    break;
            }

            if (!StringUtils.isEmpty(imageUrl)) {
                imagePresenter = new DownloadContentPresenter(appContext, handler, DownloadType.DOWNLOAD_IMAGE_HTTP);
                imageBundle = new Bundle();
                imageBundle.putString("url", imageUrl);
                imagePresenter.sendRequest(imageBundle);
            }

        }

    }

    /**
     * 启动下载一期数据
     * 
     * @param downloadData
     */
    public void startFascicleDownload(DownloadData downloadData) {

        // Stores the caller's object itself as downloadData and decides everything from its first
        // entry, so entries must not be empty.
        this.downloadData = downloadData;
        contentId = downloadData.contentId;

        DownloadEntry entry = (DownloadEntry) downloadData.entries.get(0);

        // 当前选择要下载的期是否已被下载过
        if (isChapterDownloaded(contentId, entry.fascicleId)) {
            if (downloading) {
                Toast.makeText(appContext, appContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.book_has_downloaded), Toast.LENGTH_SHORT)
                        .show();
            }
            return;
        }

        long fileSize = StringUtils.toLong(entry.fileSize);
        // A missing URL or a size that StringUtils.toLong turns into 0 only shows an error toast;
        // nothing is requested or started.
        if (entry.url == null || fileSize == 0L) {
            Toast.makeText(appContext, R.string.download_resources_error, Toast.LENGTH_LONG).show();

        } else {
            // contentType must be a decimal string here, because Integer.parseInt throws
            // NumberFormatException otherwise and nothing catches it.
            if (7 == Integer.parseInt(this.downloadData.contentType)) {
                Toast.makeText(appContext, appContext.getString(R.string.newspaper_downloading_start),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast
                        .makeText(appContext, appContext.getString(R.string.book_downloading_start),
                                Toast.LENGTH_SHORT).show();
            }

            downloadPresenter = new DownloadContentPresenter(appContext, handler, DownloadType.DOWNLOAD_START_FASCICLE);
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadData", this.downloadData);
            downloadPresenter.sendRequest(bundle);
            networkAvailable = FileUtils.isNetworkConnected();
            if (!networkAvailable) {

            }
            // With chargeMode "0" only the presenter request above is made; any other mode also
            // starts one worker for the first entry's fascicle, with no chapter id.
            if (!"0".equals(this.downloadData.chargeMode)) {
                 startDownloadTask(entry.fascicleId, null, this.downloadData.contentType);
                 }
        }
  }

    /**
     * 显示可用空间不足对话框
     * 
     * @param msg
     */
    public void showInsufficientSpaceDialog(String msg) {
        // A dialog is built only when none exists or the last one has closed, so repeated
        // low-space checks do not stack dialogs.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new DialogBuilder(appContext,0,1);
            alertDialog.setMessage(msg).setPositiveButton(R.string.button_confirm, new DialogDismissListener(this));
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * 下载内容前检测存储空间是否充足
     * 
     * @return
     */
    public boolean checkStorageSpace() {

        // The limit is 5242880 bytes with an SD card and 20971520 without: 4194304 bytes free with
        // an SD card is below the limit, so the dialog shows and false is returned, and 10485760
        // bytes free without one fails the same way.
        String msg = appContext.getString(R.string.download_notenough_space);

        // 5MB 或 20MB
        long limitLength = DeviceUtil.isSdCardAvailable() ? 5242880L
                : 20971520L;

        /* 如果可用空间小于需要的空间，提示可用空间不足dialog给用户 */
        boolean flag = (DeviceUtil.getAvailableSpace() < limitLength);
        if (flag) {// 可用空间不足
            showInsufficientSpaceDialog(msg);
            return false;
        }
        return true;
    }

    /**
     * 网络请求拿下载所需信息
     */
    public void requestBookInfo() {
        // Sends whatever the fields hold at call time: productId stays null until openChapterInfo
        // runs, count, counter, simsi and stoken come from prepareRequestParams, verifyCode is
        // always null, and the encoded MSISDN goes in a serialized header map.
        bookInfoPresenter = new PaymentPresenter(appContext, handler);

        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("fascicleId", fascicleId);
        bundle.putString("catalogId", catalogId);
        bundle.putInt("count", count);
        bundle.putInt("counter", counter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("verifyCode", null);

        HashMap headers = new HashMap();
        headers.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", headers);
        bookInfoPresenter.sendRequest(bundle);
    }
    

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(appContext, false);
            progressDialog.setMessage(appContext.getString(R.string.boutique_reserve_progress_info));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    public void showNetworkDialog() {
        if (!ErrorDialog.isShowing(appContext)) {

            ErrorDialog networkDialog = new ErrorDialog(appContext);
            networkDialog.show(true, "-1", new NoopResendCallback(this));

        }
    }
    public Handler getHandler() {
        return handler;
    }

}
