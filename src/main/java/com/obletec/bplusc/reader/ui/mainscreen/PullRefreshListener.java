package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Callback the header posts when it enters STATE_LOADING.
 */
public interface PullRefreshListener {
    /**
     * Called when the refresh header notifies the caller that refresh start.
     */
    public void pullRefreshStart();
}
