/*
 * Login callback for the product screen. On retry it requests the chapter info again; on refusal
 * it sets result code 3 and closes the screen.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class ProductInfoRetryCallback implements LoginCallback {
    final ChapterProductInfo activity;

    ProductInfoRetryCallback(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void resendRequest(boolean retry) {
        if (retry) {
            activity.requestChapterInfo();
        } else {
            activity.setResult(3);
            activity.finish();
        }
    }
}
