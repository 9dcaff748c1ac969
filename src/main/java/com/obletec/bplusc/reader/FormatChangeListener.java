/*
 * Marks the display view's format as changed on every check, then reports the checked button's tag
 * to the view's listener.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Passes the checked format button's tag on to the display view's listener.
 */
class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DisplayView view;

    FormatChangeListener(DisplayView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        view.formatChanged = true;
        View button = group.findViewById(checkedId);
        // After clearCheck, checkedId is -1 and no button is found; the flag above is still set.
        if (button != null && view.listener != null) {
            view.listener.onFormatChanged((ReaderButton) button.getTag());
        }
    }
}
