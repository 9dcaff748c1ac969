package com.obletec.bplusc.reader;

import android.view.View;

/**
 * Passes a clicked page button's tag (comfort, slow or close) on to the display view's listener.
 */
class DisplayClickListener implements View.OnClickListener {
    final DisplayView view;

    DisplayClickListener(DisplayView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.pageChanged = true;
        if (view.listener != null) {
            view.listener.onPlayModeChanged((ReaderButton) v.getTag());
        }
    }
}
