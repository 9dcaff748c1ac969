package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Shows the display panel above the bottom bar.
 */
class SettingsClickListener implements View.OnClickListener {
    final ComicReader reader;

    SettingsClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toolsBar.showMenu(reader.displayView);
    }
}
