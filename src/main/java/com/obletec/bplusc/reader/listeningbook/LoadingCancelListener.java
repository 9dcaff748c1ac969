/*
 * Adapter that lets a loading view cancel through the Cancelable interface by passing the call on
 * to the activity's cancelLoading.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.view.Cancelable;

class LoadingCancelListener implements Cancelable {
    final ListeningBookActivity activity;

    LoadingCancelListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        activity.cancelLoading();
    }
}
