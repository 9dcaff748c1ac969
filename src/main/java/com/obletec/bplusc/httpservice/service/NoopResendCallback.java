/*
 * LoginCallback whose resendRequest does nothing, whatever the login outcome.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.login.LoginCallback;

class NoopResendCallback implements LoginCallback {
    final DownloadContentController controller;

    NoopResendCallback(DownloadContentController controller) {
        this.controller = controller;
    }

    @Override
    public void resendRequest(boolean resend) {
    }
}
