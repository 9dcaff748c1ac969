/*
 * Starts an update check from the about screen when the network is up, or shows a long toast
 * saying the network is unavailable.
 */
package com.obletec.bplusc.help;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.presenter.UpdatePresenter;
import com.norsavio.client.R;

class CheckUpdateClickListener implements View.OnClickListener {
    final HelpAbout about;

    CheckUpdateClickListener(HelpAbout about) {
        this.about = about;
    }

    @Override
    public void onClick(View p1) {
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(about, about.getString(R.string.network_error_hint), 1)
                    .show();
        } else {
            about.showLoading();
            // A fresh presenter is made on every click and kept on HelpAbout so LoginRetryCallback
            // can reissue the same request; it is handed updateHandler.
            about.updatePresenter = new UpdatePresenter(about, about.updateHandler);
            about.updatePresenter.checkUpdate(null);
        }
    }
}
