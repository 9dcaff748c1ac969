/*
 * Click listener that closes the controller's alert dialog, whichever view was clicked.
 */
package com.obletec.bplusc.httpservice.service;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final DownloadContentController controller;

    DialogDismissListener(DownloadContentController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.alertDialog.dismiss();
    }
}
