package com.obletec.bplusc.bookshelf;

/**
 * Switches the launcher's content between the newsstand page and the bookshelf.
 */
public interface NewsstandListener {
    void showNewsstand();

    void reloadContent();
}
