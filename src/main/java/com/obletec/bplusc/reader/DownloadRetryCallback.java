/*
 * Login callback for the product screen's download. On retry it builds a fresh DownloadData for
 * the current content id. It then sends that through a new DownloadPresenter whose replies go to
 * the activity's callbackHandler. On refusal it sets result code 3 and closes the screen.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DownloadPresenter;

class DownloadRetryCallback implements LoginCallback {
    final ChapterProductInfo activity;

    DownloadRetryCallback(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void resendRequest(boolean retry) {
        if (retry) {
            activity.downloadData = new DownloadData();
            activity.downloadData.contentId = activity.contentId;
            DownloadPresenter presenter = new DownloadPresenter(activity.context, activity.callbackHandler);
            Bundle params = new Bundle();
            // The request bundle receives a clone, not the activity's own downloadData object.
            DownloadData snapshot = null;
            try {
                snapshot = (DownloadData) activity.downloadData.clone();
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
            params.putString("contentId", snapshot.contentId);
            params.putSerializable("downloadData", snapshot);
            presenter.sendRequest(params);
        } else {
            activity.setResult(3);
            activity.finish();
        }
    }
}
