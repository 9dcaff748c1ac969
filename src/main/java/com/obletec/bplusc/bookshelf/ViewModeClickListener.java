/*
 * View-mode button listener that leaves edit mode, shows the view options in the pull-down
 * container, then reports the button id through dispatchAction.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    ViewModeClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v) {
        shelf.stopEditing();
        shelf.refresher.showViewMode(shelf.context, shelf.pullDownContainer);
        LocalBookShelf.dispatchAction(shelf, v.getId());
    }

}
