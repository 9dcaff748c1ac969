package com.obletec.bplusc.reader;

/**
 * Told of the choices made in a DisplayView.
 */
public interface DisplayViewListener {
    /**
     * A comic format was chosen: mixMode, bigPictureMode or morePictureMode.
     */
    void onFormatChanged(ReaderButton button);

    /**
     * An autoplay speed was chosen (comfort, slow), or close to stop it.
     */
    void onPlayModeChanged(ReaderButton button);
}
