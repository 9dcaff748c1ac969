package com.obletec.bplusc.app;

/**
 * Told by LoadingDialog when the back key is released while the dialog shows.
 */
public interface BackKeyListener {
    void onBackKey();
}
