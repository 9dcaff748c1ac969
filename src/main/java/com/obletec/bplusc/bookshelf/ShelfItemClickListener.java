/*
 * Handles taps on bookshelf grid cells. In edit mode it flips a book's selection and lets the edit
 * helper recount. Otherwise it opens serial, current or finished books, and for other downloads it
 * requires login and storage space before pausing, resuming or retrying through a
 * DownloadContentPresenter request. Taps that reach the end, including placeholders and handled
 * download actions, merge the item into the shelf's records or add it to recordCache, and then
 * clear the shelf's adapter. It relies on the shelf's adapter and records list sharing the same
 * positions.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

/**
 * click event handler: individual book item.
 */
class ShelfItemClickListener implements AdapterView.OnItemClickListener {
    final LocalBookShelf shelf;


    ShelfItemClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Cells whose book layout is not on screen do nothing.
        if (!view.findViewById(R.id.book_layout).isShown())
            return;

        DownloadData bookItem = (DownloadData) shelf.getAdapter().getItem(position);

        // Only valid items can be selected; invalid placeholders skip to the merge step even in
        // edit mode.
        if (bookItem.isValid && shelf.isInEditMode) {

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.mCheckBox);

            if (checkBox.isChecked()) {
                ((DownloadData) shelf.records.get(position)).isSelected = false;
                checkBox.setChecked(false);
            } else {
                ((DownloadData) shelf.records.get(position)).isSelected = true;
                checkBox.setChecked(true);
            }

            Logger.trace("LocalBookShelf", "short click");
            // Recounting updates the bottom-bar buttons for the new selection, and the adapter
            // redraw shows the checkbox change.
            shelf.editHelper.refreshSelectionState();
            shelf.getAdapter().notifyDataSetChanged();
        } else {
            if (bookItem.isValid) {
                // Serial books always open the series view, whatever their download state.
                if (BookTypeChecker.isSerial(bookItem.contentType)) {
                    shelf.fileScanner.openSeries(bookItem);
                    return;

                } else {

                    // The current-selection record opens directly without a state check.
                    if (bookItem.recordId == LocalBookShelf.currentSelection) {

                        shelf.fileScanner.openBook(bookItem);
                        return;
                    }

                    // state holds an enum ordinal; a value outside DownloadState's range throws
                    // ArrayIndexOutOfBoundsException here.
                    DownloadState status = DownloadState.values()[bookItem.state];
                    if (bookItem.recordId != LocalBookShelf.currentSelection && status == DownloadState.DOWNLOAD_FINISH) {//已下载成功

                        //已下载成功
                        shelf.fileScanner.openBook(bookItem);
                        return;
                    } else {//下载失败或者下载中、排队中

                        // From here the item is waiting, running, paused or failed, and every
                        // action needs an authenticated login; without one, only the login prompt
                        // is shown.
                        AppConfig.init(shelf.context);
                        LoginModel loginModel = LoginModel.getInstance();
                        if (loginModel.isAuthenticated()) {

                            DownloadContentController controller = DownloadContentController.getInstance(shelf.context);
                            boolean boo = controller.checkStorageSpace();
                            // A failed storage check ends the tap without any change. Finished
                            // items have already returned above, so the state test is always true
                            // at this point.
                            if (!boo && bookItem.state != DownloadState.DOWNLOAD_FINISH.ordinal()) {
                                return;
                            }

                            // WAIT falls through to STARTING, so queued and running downloads are
                            // both paused; other states not listed do nothing.
                            switch (status) {
                                case DOWNLOAD_WAIT:
                                    // 如果是下载中或者是排队中
                                case DOWNLOAD_STARTING: {
                                    // 暂停下载
                                    Logger.trace("demo_2", "onclick event for pause download");
                                    // The item is marked paused with progress "0.0" before the
                                    // request is sent, so the redraw shows the new state
                                    // immediately.
                                    bookItem.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
                                    bookItem.progress = "0.0";
                                    DownloadContentPresenter dowa = new DownloadContentPresenter(shelf.context, null,
                                            DownloadType.DOWNLOAD_PAUSE);

                                    Bundle pauseBundle = new Bundle();
                                    pauseBundle.putString("url", bookItem.url);
                                    pauseBundle.putSerializable("downloadData", bookItem);
                                    dowa.sendRequest(pauseBundle);
                                    shelf.getAdapter().notifyDataSetChanged();
                                }
                                break;
                                case DOWNLOAD_PAUSE: {
                                    // Resuming needs a connected network; otherwise the
                                    // controller's network dialog is shown and nothing changes.
                                    if (!NetStateManager.isNetWorkConnected()) {
                                        DownloadContentController.getInstance(shelf.context).showNetworkDialog();
                                        return;
                                    }
                                    // The controller's onStop runs before the new start request is
                                    // sent.
                                    DownloadContentController.getInstance(shelf.context).onStop();

                                    bookItem.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                                    bookItem.progress = "0.0";
                                    Bundle startBundle = new Bundle();
                                    DownloadContentPresenter down = null;
                                    // Content type "1" looks up the stored record by content id.
                                    // If that record has fascicles, the stored record is restarted
                                    // with DOWNLOAD_START_FASCICLE; otherwise the tapped item is
                                    // restarted with DOWNLOAD_START.
                                    if ("1".equals(bookItem.contentType)) {
                                        DownloadDao downloadDao = new DownloadDao(shelf.context);
                                        DownloadData generalItem = downloadDao.queryData(bookItem.contentId);
                                        if (generalItem != null && generalItem.fascicleList.size() > 0) {
                                            // The stored record gets the same starting state and
                                            // zero progress as the tapped item before it is sent.
                                            generalItem.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                                            generalItem.progress = "0.0";
                                            down = new DownloadContentPresenter(shelf.context,
                                                    null, DownloadType.DOWNLOAD_START_FASCICLE);
                                            startBundle.putSerializable("downloadData", generalItem);
                                        } else {
                                            //如果无记录则重新下载
                                            down = new DownloadContentPresenter(shelf.context,
                                                    null, DownloadType.DOWNLOAD_START);
                                            startBundle.putSerializable("downloadData", bookItem);
                                        }
                                    } else {
                                        down = new DownloadContentPresenter(shelf.context,
                                                null, DownloadType.DOWNLOAD_START);
                                        startBundle.putSerializable("downloadData", bookItem);
                                    }
                                    // The url always comes from the tapped item, even when the
                                    // stored record is the one sent.
                                    startBundle.putString("url", bookItem.url);
                                    down.sendRequest(startBundle);
                                    shelf.getAdapter().notifyDataSetChanged();
                                }
                                break;
                                // A failed download is marked as starting locally, restarted
                                // with DOWNLOAD_START and redrawn.
                                case DOWNLOAD_FAIL:

                                    // Retrying checks Wi-Fi or mobile data through
                                    // PhoneStateManager, not the connection check used for
                                    // resuming.
                                    if (!PhoneStateManager.isWifiOrMobileUsable()) {
                                        DownloadContentController.getInstance(shelf.context).showNetworkDialog();
                                        return;
                                    } else {
                                        DownloadContentController.getInstance(shelf.context).onStop();

                                        // Unlike the resume path, progress is left as it was.
                                        bookItem.state = DownloadState.DOWNLOAD_STARTING.ordinal();
                                        DownloadContentPresenter retry = new DownloadContentPresenter(shelf.context,
                                                null, DownloadType.DOWNLOAD_START);
                                        Bundle retryBundle = new Bundle();
                                        retryBundle.putString("url", bookItem.url);
                                        retryBundle.putSerializable("downloadData", bookItem);
                                        retry.sendRequest(retryBundle);
                                        shelf.getAdapter().notifyDataSetChanged();
                                    }

                                    break;
                                default:
                                    break;
                            }
                        } else {
                            //未登录时提示登录
                            LoginHelper.login(shelf.context, null);
                        }
                    }
                }
            }

            // Reached after an action that did not return, such as a download change or a login
            // prompt, or for a tap on an invalid placeholder. An item that mergeRecord does not
            // accept is added to recordCache.
            if (!shelf.mergeRecord(bookItem)) {
                shelf.recordCache.add(bookItem);
            }
            // The shelf's adapter field is cleared after every tap that reaches this point.
            shelf.adapter = null;
        }
    }

}
