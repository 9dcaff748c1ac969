/*
 * Builds the dialog that shows the tag number from FileUtils with a confirm button;
 * AboutClickListener shows it after three quick taps on the version text.
 */
package com.obletec.bplusc.help;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.norsavio.client.R;

public class TagDebugDialogFragment extends DialogFragment {

    public static TagDebugDialogFragment newInstance() {
        TagDebugDialogFragment f = new TagDebugDialogFragment();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String tag = FileUtils.getTagNumber();
        
        DialogBuilder builder = new DialogBuilder(getActivity(), 0, 1);
        builder.setMessage("TAG NUM: " + tag.toString() + "    ");

        // The confirm listener gets both this fragment and the builder, which is itself the Dialog
        // returned below.
        builder.setPositiveButton(R.string.button_confirm,new TagDebugConfirmListener(this, builder));

        return builder;
    }
}
