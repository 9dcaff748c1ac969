package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * Hands the share bar's action with the selected text to the reader, then leaves select mode.
 */
class ShareToolBarListener implements ShareActionCallback {
    final ContentDisplayView view;

    ShareToolBarListener(ContentDisplayView view) {
        this.view = view;
    }

    @Override
    public void onShareAction(ShareAction action) {
        BookReader reader = (BookReader) view.getContext();
        reader.onShareAction(action, view.getSelectedText());
        view.shareToolBar.changeVisibility(View.GONE);
    }
}
