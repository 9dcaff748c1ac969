package com.obletec.bplusc.login;

/**
 * Told to send its request again after an error dialog or a login.
 */
public interface LoginCallback {
    void resendRequest(boolean resend);
}
