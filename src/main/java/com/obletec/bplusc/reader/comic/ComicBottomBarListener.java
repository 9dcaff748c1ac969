package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.DisplayViewListener;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * The comic's bottom bar opens its panel above the bar: progress, display (format and autoplay)
 * or more. The display panel's choices set the read mode and the autoplay speed.
 */
class ComicBottomBarListener implements BottomBarListener, DisplayViewListener {
    final ComicReader reader;

    ComicBottomBarListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onBottomBarClick(ReaderButton button, boolean checked) {
        if (!checked) {
            reader.toolsBar.showMenu(null);
            return;
        }
        switch (button) {
            case PROGRESSBUTTON:
                reader.toolsBar.showMenu(reader.indicatorBar);
                break;
            case DISPLAYBUTTON:
            case PLAYBUTTON:
                reader.toolsBar.showMenu(reader.displayView);
                break;
            case MOREBUTTON:
                reader.toolsBar.showMenu(reader.moreView);
                break;
            default:
                reader.toolsBar.showMenu(null);
                break;
        }
    }

    @Override
    public void onFormatChanged(ReaderButton button) {
        reader.applyMode(button);
    }

    @Override
    public void onPlayModeChanged(ReaderButton button) {
        reader.handleAutoPlayMode(button);
    }
}
