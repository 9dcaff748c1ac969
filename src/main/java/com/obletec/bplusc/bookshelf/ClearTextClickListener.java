/*
 * Clear button handler that empties the popup's keyword box by setting its text to an empty
 * string.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/*
 * 按钮：清除输入框的文本
 */
class ClearTextClickListener implements View.OnClickListener {
    final SearchPopupWindow popup;

    ClearTextClickListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.keywordEdit.setText("");
    }
}
