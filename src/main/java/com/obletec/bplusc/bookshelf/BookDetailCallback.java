package com.obletec.bplusc.bookshelf;

/**
 * Implemented by whoever opens a BookDetailDialog, to act on its delete button.
 */
public interface BookDetailCallback 
{
    /*
     * Process deletion action
     */
    void onDeleteRequested();
}
