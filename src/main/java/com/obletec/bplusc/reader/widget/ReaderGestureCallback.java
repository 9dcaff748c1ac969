package com.obletec.bplusc.reader.widget;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * Told when the reader's progress bar moves to another place (0-100) or one of its buttons
 * (PREBUTTON, NEXTBUTTON, RESETBUTTON) is pressed.
 */
public interface ReaderGestureCallback {
    void onPageChanged(int oldPage, int newPage);

    void onButtonPressed(ReaderButton button);
}
