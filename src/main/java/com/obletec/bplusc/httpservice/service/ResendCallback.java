/*
 * LoginCallback that ResponseHandler gives to the error dialog. When resendRequest gets true, it
 * repeats the failed request type through the handler's controller. Type 20 rebuilds a generalized
 * HTTP presenter and resends the bundle, reset to the current download data. Type 8 rebuilds the
 * request parameters, and type 82 only shows progress again.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

class ResendCallback implements LoginCallback {
    final ResponseHandler parentHandler;
    final int requestType;

    ResendCallback(ResponseHandler parentHandler, int requestType) {
        this.parentHandler = parentHandler;
        this.requestType = requestType;
    }

    @Override
    public void resendRequest(boolean resend) {
        // With false nothing happens, so the progress that was dismissed before the dialog stays
        // hidden.
        if (resend) {
            if (this.requestType == 20) {
                this.parentHandler.controller.showProgress();
                this.parentHandler.controller.downloadPresenter = new DownloadContentPresenter(DownloadContentController.appContext, this.parentHandler.controller.handler, DownloadType.GENERALIZATION_HTTP);
                if (this.parentHandler.controller.requestBundle != null) {
                    this.parentHandler.controller.requestBundle.clear();
                    this.parentHandler.controller.requestBundle.putSerializable("downloadData", this.parentHandler.controller.downloadData);
                }
                this.parentHandler.controller.downloadPresenter.sendRequest(this.parentHandler.controller.requestBundle);
            } else {
                if (this.requestType == 8) {
                    this.parentHandler.controller.showProgress();
                    this.parentHandler.controller.prepareRequestParams();
                } else {
                    if (this.requestType == 82) {
                        this.parentHandler.controller.showProgress();
                    }
                }
            }
        }
    }
}
