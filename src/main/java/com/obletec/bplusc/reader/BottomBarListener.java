package com.obletec.bplusc.reader;

/**
 * Told when a button of the reader's BottomBar is clicked.
 */
public interface BottomBarListener {
    /**
     * @param checked whether the button is now checked; the day button, a plain button, always
     *            passes true
     */
    void onBottomBarClick(ReaderButton button, boolean checked);
}
