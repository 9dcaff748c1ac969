package com.obletec.bplusc.content.callback;

/**
 * Told the result code of a failed key or registration step.
 */
public interface ErrorCallback {
    void onError(int errorCode);
}
