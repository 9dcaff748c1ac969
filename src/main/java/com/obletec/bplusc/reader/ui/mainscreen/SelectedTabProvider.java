package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * A navigation bar that knows its selected tag.
 */
public interface SelectedTabProvider {
    String getSelectedTag();
}
