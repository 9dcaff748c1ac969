package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Unchecks the bar's other buttons and tells the bar's listener which one was clicked.
 */
class BottomBarClickListener implements View.OnClickListener {
    final BottomBar bar;

    BottomBarClickListener(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        ReaderButton button = (ReaderButton) v.getTag();
        bar.applyButtonState(button);
        if (bar.mListener != null) {
            bar.mListener.onBottomBarClick(button,
                    !(v instanceof CompoundButton) || ((CompoundButton) v).isChecked());
        }
    }
}
