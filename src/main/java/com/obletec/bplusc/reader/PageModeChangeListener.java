/*
 * Only sets the display view's modeChanged flag on each check; it ignores which button was checked
 * and tells no listener.
 */
package com.obletec.bplusc.reader;

import android.widget.RadioGroup;

/**
 * Records that the page mode group changed.
 */
class PageModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DisplayView view;

    PageModeChangeListener(DisplayView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        view.modeChanged = true;
    }
}
