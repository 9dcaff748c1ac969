/*
 * Callback that is told which ShareAction the user picked.
 */
package com.obletec.bplusc.reader.book;

public interface ShareActionCallback {
    void onShareAction(ShareAction action);
}
