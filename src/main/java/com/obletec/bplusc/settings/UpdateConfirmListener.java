package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.View;

import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Confirms cancelling the update (dialog 6): downloads are paused, a phone store is set again and
 * the settings close.
 */
class UpdateConfirmListener implements View.OnClickListener {
    final SettingCustomer settings;
    final DialogBuilder dialog;

    UpdateConfirmListener(SettingCustomer settings, DialogBuilder dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new DownloadContentPresenter(settings, null, DownloadType.DOWNLOAD_ALL_PAUSE)
                .sendRequest((Bundle) null);
        settings.restorePhoneStore();
        dialog.dismiss();
        settings.finish();
    }
}
