/*
 * Retries a download-flow request after login, using the request type that ResponseHandler last
 * stored in the controller's status field. It repeats the steps of ResendCallback, but reads the
 * type when it runs rather than when it is built. Cancelling does nothing.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

class ControllerRetryTask extends LoginTask {
  final DownloadContentController controller;

  ControllerRetryTask(DownloadContentController controller) {
    this.controller = controller;
  }

  @Override
  public void execute() {
    // Type 20 builds a fresh generalized HTTP presenter and resends the request bundle, reset to
    // hold only the current download data; a null bundle is passed on as it is.
    if (controller.status == 20) {
      controller.showProgress();
      controller.downloadPresenter = new DownloadContentPresenter(DownloadContentController.appContext, controller.handler, DownloadType.GENERALIZATION_HTTP);
      if (controller.requestBundle != null) {
        controller.requestBundle.clear();
        controller.requestBundle.putSerializable("downloadData", controller.downloadData);
      }
      controller.downloadPresenter.sendRequest(controller.requestBundle);
    } else {
      if (controller.status == 8) {
        controller.showProgress();
        controller.prepareRequestParams();
      } else {
        // Type 82 only brings the progress back, and any other status does nothing.
        if (controller.status == 82) {
          controller.showProgress();
        }
      }
    }
  }

  @Override
  public void onCancel() {
  }
}
