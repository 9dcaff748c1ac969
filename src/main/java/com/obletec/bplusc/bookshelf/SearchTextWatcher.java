/*
 * Watches the search popup's keyword box and sets its clear button's visibility after every edit.
 */
package com.obletec.bplusc.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the search popup's clear button only while the keyword box holds text.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchPopupWindow popup;

    SearchTextWatcher(SearchPopupWindow popup) {
        this.popup = popup;
    }

    /**
     * TextWatcher requires the two earlier callbacks; they are left empty, and the check waits for
     * the finished text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the button's space, so the box does not shift when the first character
        // is typed or the last one erased.
        popup.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
