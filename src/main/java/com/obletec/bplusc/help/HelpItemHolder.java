/*
 * Per-row holder keeping the label TextView that HelpItemAdapter fills.
 */
package com.obletec.bplusc.help;

import android.widget.TextView;

class HelpItemHolder {
    public TextView label;
}
