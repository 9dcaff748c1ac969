/*
 * Click handler that closes the product screen by finishing the activity; it sets no result code
 * of its own.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    CloseClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
