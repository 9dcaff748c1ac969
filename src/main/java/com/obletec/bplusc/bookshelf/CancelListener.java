/*
 * Cancel callback that first resets the owner's helper and then sets the owner's selected index to
 * -1.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.Cancelable;

/**
 * 取消回调
 */
class CancelListener implements Cancelable{
    final AppConfig owner;

    CancelListener(AppConfig app) {
        owner = app;
    }

    @Override
    public void cancel() {
        owner.helper.reset();
        owner.selectedIndex = -1;
    }
}
