/*
 * No-argument callback; DialogCancelListener calls it right after dismissing the dialog.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

public interface DismissCallback {
    void onDismiss();
}
