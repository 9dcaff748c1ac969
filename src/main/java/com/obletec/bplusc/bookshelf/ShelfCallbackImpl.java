/*
 * Adapts SearchPopupCallback to LocalBookShelf. refresh collapses the pull-down header before
 * redrawing, resetFilter calls updateButtons(-1), and clearBusyFlag leaves edit mode.
 */
package com.obletec.bplusc.bookshelf;

class ShelfCallbackImpl implements SearchPopupCallback 
{
    final LocalBookShelf shelf;
    
    ShelfCallbackImpl(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }
    
    @Override
    public void refresh() 
    { 
        shelf.pullDownLayout.collapseHeader(); 
        shelf.refreshView();
    }
    
    @Override
    public void resetFilter() 
    { 
        shelf.updateButtons(-1); 
    }
    
    @Override
    public void clearBusyFlag() 
    { 
        shelf.isInEditMode = false;
    }
}
