package com.obletec.bplusc.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

/**
 * Shows the store's notice (ErrorMessages.getMessage()) with an OK button. type names the kind
 * of notice; "2" is the one shown at start.
 */
public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Context context, String type) {
        super(context);
        setMessage(ErrorMessages.getMessage());
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_confirm),
                (DialogInterface.OnClickListener) null);
    }
}
