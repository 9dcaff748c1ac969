package com.obletec.bplusc.reader.widget;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * Hands a press of an indicator bar's button, told apart by its tag, to the bar's callback.
 */
class IndicatorButtonListener implements View.OnClickListener {
    final AbsScrollableIndicatorBar bar;

    IndicatorButtonListener(AbsScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (bar.callback != null) {
            bar.callback.onButtonPressed((ReaderButton) v.getTag());
        }
    }
}
