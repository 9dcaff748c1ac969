/*
 * Hides the recommendation banner's view when its close button is tapped.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * Hides the recommendation banner.
 */
class RecommendCloseClickListener implements View.OnClickListener {
    final RecommendAdvertiseView view;

    RecommendCloseClickListener(RecommendAdvertiseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // GONE, not INVISIBLE, so the banner also gives up its space in the layout.
        view.view.setVisibility(View.GONE);
    }
}
