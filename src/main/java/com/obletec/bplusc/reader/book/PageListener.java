package com.obletec.bplusc.reader.book;

/**
 * Told when the page's font size or line spacing changed, so the page is laid out again.
 */
public interface PageListener {
    void onSettingsChanged();
}
