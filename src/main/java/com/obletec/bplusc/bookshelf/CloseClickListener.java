/*
 * Closes the search popup. The popup's own dismiss also clears its references and calls
 * resetFilter on its callback.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 关闭窗口
 */
class CloseClickListener implements View.OnClickListener {

    final SearchPopupWindow popup;

    CloseClickListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
