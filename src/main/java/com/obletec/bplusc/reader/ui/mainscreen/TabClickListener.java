package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/**
 * A tap on a bottom tab: the tab becomes the selected one and the bar's listener navigates to it.
 */
class TabClickListener implements View.OnClickListener {
    final BottomNavigationView bar;

    TabClickListener(BottomNavigationView bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        bar.selectedTag = tag;
        bar.setSelectedTab(tag);
        if (bar.listener != null) {
            bar.listener.navigate(tag);
        }
    }
}
