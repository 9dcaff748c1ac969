/*
 * Group button listener that leaves edit mode, shows the group options in the pull-down container,
 * then reports the button id through dispatchAction.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class GroupClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    GroupClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v) {
        shelf.stopEditing();
        shelf.refresher.showGroupMode(shelf.context, shelf.pullDownContainer);
        LocalBookShelf.dispatchAction(shelf, v.getId());
    }

}
