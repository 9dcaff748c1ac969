package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told which channel or tab was chosen in a navigation bar.
 */
public interface ChannelListener {
    void navigate(String tag);
}
