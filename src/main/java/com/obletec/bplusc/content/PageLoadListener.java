package com.obletec.bplusc.content;

import com.obletec.bplusc.content.callback.ErrorCallback;

/**
 * Listens for page load errors and notifies the owning ContentSource's callback.
 */
class PageLoadListener implements ErrorCallback {

    final PageLoadTask task;

    PageLoadListener(PageLoadTask task) {
        this.task = task;
    }

    /**
     * Forwards a key-fetch error, tagged with the task's current index and content id.
     */
    @Override
    public void onError(int errorCode) {
        task.owner.callback.notifyError(errorCode, task.index, task.contentId);
    }
}
