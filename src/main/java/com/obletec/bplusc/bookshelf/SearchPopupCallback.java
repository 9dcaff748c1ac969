package com.obletec.bplusc.bookshelf;

/**
 * What the shelf's toolbar popups (filter, search, group) tell the shelf.
 */
public interface SearchPopupCallback {
    /**
     * The saved filter or group changed: the shelf reloads.
     */
    void refresh();

    /**
     * A popup was dismissed: the toolbar buttons lose their highlight.
     */
    void resetFilter();

    /**
     * A search was started from the search popup.
     */
    void clearBusyFlag();
}
