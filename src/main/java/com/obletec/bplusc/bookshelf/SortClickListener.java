/*
 * Sort button listener that leaves edit mode, shows the sort options in the pull-down container,
 * then reports the button id through dispatchAction.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class SortClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    SortClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v) {
        shelf.stopEditing();
        shelf.refresher.showSortMode(shelf.context, shelf.pullDownContainer);
        LocalBookShelf.dispatchAction(shelf, v.getId());
    }

}
