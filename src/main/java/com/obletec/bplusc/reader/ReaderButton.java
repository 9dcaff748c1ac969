package com.obletec.bplusc.reader;

/**
 * The reader's bottom-bar buttons and display choices. Views carry them as tags, so one shared
 * listener tells its buttons apart.
 */
public enum ReaderButton {
    PROGRESSBUTTON, DISPLAYBUTTON, PLAYBUTTON, MOREBUTTON, DAYMODEBUTTON,
    mixMode, bigPictureMode, morePictureMode,
    comfort, slow, close,
    PREBUTTON, NEXTBUTTON, RESETBUTTON
}
