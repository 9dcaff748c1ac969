/*
 * Handles the download controller's server replies: message.what holds the request type and arg2
 * the response code. A fixed set of codes is handled first for every type, with an error dialog
 * that offers a resend, a toast, or a login. The rest is dispatched by type and code to toasts,
 * chapter-info screens, or follow-up requests through a new DownloadContentPresenter on the
 * controller's handler, and usually the progress dialog is dismissed. Only unknown types return
 * false, so Handler then falls back to its own handleMessage.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.DownloadResponse;
import com.obletec.bplusc.presenter.parser.DownloadResponseParser;
import com.obletec.bplusc.layout.ErrorDialog;
import com.norsavio.client.R;

import java.util.List;

class ResponseHandler implements Handler.Callback {
    final DownloadContentController controller;

    ResponseHandler(DownloadContentController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message message) {
        int responseCode = message.arg2;
        int type = message.what;
        // The type is stored on the controller before anything else, so a later login retry
        // through ControllerRetryTask repeats this request type.
        this.controller.status = type;
        Bundle bundle = message.getData();
        // The parsed reply under "doc" is null when absent; only some branches read it.
        ResponseData responseData = (ResponseData) bundle.getSerializable("doc");
        boolean result = false;
        // These codes are checked before the type switch, so they take over any type-specific
        // handling of the same code.
        switch(responseCode) {
            case -1:
            case 2005:
            case 7071:
            case 9002:
            // The error dialog carries a ResendCallback for this type and is not stacked on one
            // already showing; either way the message counts as handled.
            case 9003: {
                this.controller.dismissProgress();
                if (!ErrorDialog.isShowing(DownloadContentController.appContext)) {
                    new ErrorDialog(DownloadContentController.appContext).show(true, String.valueOf(responseCode), new ResendCallback(this, type));
                }
                return true;
            }
            // This code only shows its mapped message briefly and dismisses progress; no resend is
            // offered.
            case -2: {
                Toast.makeText(DownloadContentController.appContext, ErrorMessages.getMessage(String.valueOf(responseCode)), Toast.LENGTH_SHORT).show();
                this.controller.dismissProgress();
                return true;
            }
            // Starts a login with the controller's listener and leaves the progress dialog as it
            // is.
            case 9009: {
                LoginHelper.login(DownloadContentController.appContext, this.controller.loginListener);
                return true;
            }
        }
        switch(type) {
            case 20: {
                // Any exception in this branch, including a NumberFormatException from a
                // non-numeric contentType below, dismisses progress and still reports the message
                // as handled; by then the start request may already have been sent.
                try {
                    switch(responseCode) {
                        case 2016: {
                            this.controller.dismissProgress();
                            // For this type, chapter info receives message.obj, while types 8, 9
                            // and 82 pass the parsed "doc" instead.
                            return this.controller.openChapterInfo(type, message.obj);
                        }
                        case 0: {
                            // A reply that cannot be parsed, or that has no file path, is dropped
                            // without a message after progress is dismissed.
                            DownloadResponseParser parser = new DownloadResponseParser(responseData);
                            DownloadResponse downloadResponse = parser.parse();
                            if (downloadResponse == null) {
                                this.controller.dismissProgress();
                                return true;
                            }
                            String filePath = downloadResponse.getFilePath();
                            String contentName = downloadResponse.getCatalogName();
                            long contentBytes = downloadResponse.getFileSize();
                            if (filePath == null) {
                                this.controller.dismissProgress();
                                return true;
                            }
                            // A zero file size stops the download with an error toast; the
                            // progress dialog is cancelled and the field cleared directly, not
                            // through dismissProgress.
                            if (contentBytes == 0L) {
                                Toast errorToast = Toast.makeText(DownloadContentController.appContext, R.string.download_resources_error, Toast.LENGTH_LONG);
                                errorToast.show();
                                if (this.controller.progressDialog != null && this.controller.progressDialog.isShowing()) {
                                    this.controller.progressDialog.cancel();
                                    this.controller.progressDialog = null;
                                }
                                return true;
                            }
                            this.controller.dismissProgress();
                            this.controller.downloadData.url = filePath;
                            this.controller.downloadData.catalogName = contentName;
                            this.controller.downloadData.totalBytes = String.valueOf(contentBytes);
                            this.controller.downloadData.chapterCount = downloadResponse.getChapterCount();
                            // Content type "2" becomes "6" only when the server also reports type
                            // "2"; any other pair keeps the local type.
                            if ("2".equals(this.controller.downloadData.contentType)) {
                                if ("2".equals(downloadResponse.getContentType())) {
                                    this.controller.downloadData.contentType = "6";
                                }
                            }
                            // The filled-in data is sent in a fresh bundle as a DOWNLOAD_START
                            // request, and requestBundle is left untouched.
                            this.controller.downloadPresenter = new DownloadContentPresenter(DownloadContentController.appContext, this.controller.handler, DownloadType.DOWNLOAD_START);
                            Bundle sendBundle = new Bundle();
                            sendBundle.putSerializable("downloadData", this.controller.downloadData);
                            this.controller.downloadPresenter.sendRequest(sendBundle);
                            // Content type 7 gets the newspaper toast; every other type gets the
                            // book toast.
                            if (7 == Integer.parseInt(this.controller.downloadData.contentType)) {
                                Toast.makeText(DownloadContentController.appContext, this.controller.appContext.getString(R.string.newspaper_downloading_start), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DownloadContentController.appContext, this.controller.appContext.getString(R.string.book_downloading_start), Toast.LENGTH_SHORT).show();
                            }
                            // networkAvailable is refreshed from FileUtils, and a non-zero blockId
                            // also starts the download task with the book id, catalog id and
                            // content type; both paths return true.
                            this.controller.networkAvailable = FileUtils.getNetworkType();
                            if (this.controller.downloadData.blockId != 0) {
                                this.controller.startDownloadTask(this.controller.downloadData.bookId, this.controller.downloadData.catalogId, String.valueOf(this.controller.downloadData.contentType));
                                return true;
                            }
                            return true;
                        }
                        case 6201: {
                            Toast.makeText(DownloadContentController.appContext, ErrorMessages.getMessage(String.valueOf(responseCode)), Toast.LENGTH_LONG).show();
                            this.controller.dismissProgress();
                            return true;
                        }
                        // Any other code shows its mapped message only when one exists, then
                        // dismisses progress.
                        default: {
                            String errorMsg = ErrorMessages.getMessage(String.valueOf(responseCode));
                            if (!"".equals(errorMsg) && errorMsg != null) {
                                Toast.makeText(DownloadContentController.appContext, errorMsg, Toast.LENGTH_LONG).show();
                            }
                            this.controller.dismissProgress();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    this.controller.dismissProgress();
                    e.printStackTrace();
                }
                return true;
            }
            // Types 8 and 9 share this handling; every code except 2053 ends in the shared
            // dismissProgress below and returns true.
            case 8: 
            case 9: {
                switch(responseCode) {
                    case 2049: {
                        Toast.makeText(DownloadContentController.appContext, this.controller.appContext.getString(R.string.server_response_2049), Toast.LENGTH_LONG).show();
                        result = true;
                        break;
                    }
                    case 2053: {
                        this.controller.dismissProgress();
                        return this.controller.openChapterInfo(type, responseData);
                    }
                    // On success the request is chained into a generalized HTTP request:
                    // requestBundle is cleared, the reply's "description" replaces the stored
                    // description when present, and the download data is sent again.
                    case 0: {
                        String successText = this.controller.appContext.getString(R.string.boutique_reserve_success);
                        Toast.makeText(DownloadContentController.appContext, successText, Toast.LENGTH_SHORT).show();
                        this.controller.dismissProgress();
                        this.controller.downloadPresenter = new DownloadContentPresenter(DownloadContentController.appContext, this.controller.handler, DownloadType.GENERALIZATION_HTTP);
                        if (this.controller.requestBundle != null) {
                            this.controller.requestBundle.clear();
                        }
                        String descriptionId = bundle.getString("description");
                        if (descriptionId != null) {
                            this.controller.downloadData.description = descriptionId;
                        }
                        this.controller.requestBundle.putSerializable("downloadData", this.controller.downloadData);
                        this.controller.downloadPresenter.sendRequest(this.controller.requestBundle);
                        break;
                    }
                    default: {
                        if (responseCode != 0) {
                            Toast.makeText(DownloadContentController.appContext, ErrorMessages.getMessage(String.valueOf(responseCode)), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                this.controller.dismissProgress();
                return true;
            }
            // On success, message.obj is taken as a list of DownloadData and passed to
            // downloadFascicles.
            case 77: {
                switch (responseCode) {
                    case 2016: {
                        this.controller.dismissProgress();
                        return this.controller.openChapterInfo(type, message.obj);
                    }
                    case 0: {
                        // The cast is unchecked, so a list holding other element types only fails
                        // when an element is used.
                        List<DownloadData> dataList = (List<DownloadData>) message.obj;
                        this.controller.downloadFascicles(dataList);
                        this.controller.dismissProgress();
                        return true;
                    }
                    default: {
                        if (responseCode != 0) {
                            Toast.makeText(this.controller.appContext, ErrorMessages.getMessage(String.valueOf(responseCode)), Toast.LENGTH_SHORT).show();
                        }
                        this.controller.dismissProgress();
                        return true;
                    }
                }
            }
            case 82: {
                switch(responseCode) {
                    case 2049: {
                        Toast.makeText(DownloadContentController.appContext, this.controller.appContext.getString(R.string.server_response_2049), Toast.LENGTH_LONG).show();
                        this.controller.dismissProgress();
                        return true;
                    }
                    case 2053: {
                        // On this path chapter info opens with the parsed reply and the progress
                        // dialog is not dismissed.
                        return this.controller.openChapterInfo(type, responseData);
                    }
                    case 0: {
                        Toast.makeText(DownloadContentController.appContext, this.controller.appContext.getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                        // On success the controller starts its presenter download, and progress is
                        // then dismissed by the shared lines below.
                        this.controller.startPresenterDownload();
                        break;
                    }
                    default: {
                        if(responseCode != 0) {
                            Toast.makeText(DownloadContentController.appContext, ErrorMessages.getMessage(String.valueOf(responseCode)), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                this.controller.dismissProgress();
                return true;
            }
            // Type 11 always dismisses progress at the end; each listed failure code has its own
            // message, and any unlisted code shows the generic failure text.
            case 11: {
                String text = "";
                switch (responseCode) {
                    case 2023: {
                        text = this.controller.appContext.getString(R.string.server_response_2023);
                        Toast.makeText(DownloadContentController.appContext, text, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 2027: {
                        text = this.controller.appContext.getString(R.string.subscribe_catalog_limit_non_cm_user);
                        Toast.makeText(DownloadContentController.appContext, text, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 2049: {
                        text = this.controller.appContext.getString(R.string.server_response_2049);
                        Toast.makeText(DownloadContentController.appContext, text, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 7086: {
                        text = this.controller.appContext.getString(R.string.subscribe_catalog_failed);
                        Toast.makeText(DownloadContentController.appContext, text, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 0: {
                        // The success text puts the controller's productName between two resource
                        // strings, and the download data is then resent as a generalized HTTP
                        // request, as in the type 8 success path.
                        text = this.controller.appContext.getString(R.string.boutique_reserve_success1) + this.controller.productName + this.controller.appContext.getString(R.string.boutique_reserve_success2);
                        Toast.makeText(DownloadContentController.appContext, text, Toast.LENGTH_SHORT).show();
                        this.controller.downloadPresenter = new DownloadContentPresenter(DownloadContentController.appContext, this.controller.handler, DownloadType.GENERALIZATION_HTTP);
                        if (this.controller.requestBundle != null) {
                            this.controller.requestBundle.clear();
                        }
                        this.controller.requestBundle.putSerializable("downloadData", this.controller.downloadData);
                        this.controller.downloadPresenter.sendRequest(this.controller.requestBundle);
                        break;
                    }
                    default: {
                        text = this.controller.appContext.getString(R.string.boutique_reserve_failed);
                        Toast.makeText(DownloadContentController.appContext, text, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                this.controller.dismissProgress();
                return true;
            }
        }
        // Only types not matched above reach this line, where result is still false, so Handler
        // goes on to call its own handleMessage.
        return result;
    }
}
