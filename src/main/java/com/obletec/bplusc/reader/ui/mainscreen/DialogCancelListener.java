/*
 * Cancel hook that dismisses the static SMS_wakeup.dialog and then runs the given callback, so
 * that dialog must be set before cancel is called.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.view.Cancelable;

final class DialogCancelListener implements Cancelable {
    final DismissCallback dismissCallback;

    DialogCancelListener(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void cancel()
    {
        SMS_wakeup.dialog.dismiss();
        dismissCallback.onDismiss();
    }
}
