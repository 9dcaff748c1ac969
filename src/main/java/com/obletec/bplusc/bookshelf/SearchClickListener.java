/*
 * Search button handler for the popup. It hides the keyboard, copies the box text into the popup's
 * keyword, and then either warns about blank input or starts the local search screen with that
 * keyword.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

class SearchClickListener implements View.OnClickListener {
    final SearchPopupWindow popup;

    SearchClickListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)popup.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the input is checked, so it is gone on both paths.
        imm.hideSoftInputFromWindow(popup.keywordEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        popup.keyword = popup.keywordEdit.getText().toString();
        // Blank input, as judged by StringUtils.isBlank, brings up a one-button alert instead of a
        // search; that button dismisses the alert and refocuses the box.
        if (StringUtils.isBlank(popup.keyword)) {
            DialogBuilder dialog = new DialogBuilder(popup.context, 0, 1);
            dialog.setMessage(R.string.edit_box_blank).setPositiveButton(
                    R.string.button_confirm, new SearchDialogDismissListener(this, dialog));
            dialog.show();
        } else {
            // A non-blank keyword is passed under "keyword" to LocalSearchActivity, and after the
            // start the callback's busy flag is cleared.
            Intent intent = new Intent(popup.context, LocalSearchActivity.class);
            intent.putExtra("keyword", popup.keyword);// 书名或者作者名
            popup.context.startActivity(intent);
            popup.callback.clearBusyFlag();
        }
    }
}
