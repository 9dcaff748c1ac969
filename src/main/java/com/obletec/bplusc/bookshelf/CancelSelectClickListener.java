/*
 * Bottom-bar cancel button listener that hands every click to the controller's deselectAll, which
 * clears all flags and refreshes the buttons.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 *
 * 编辑删除模式屏幕下方"取消"按钮监听
 *
 */
class CancelSelectClickListener implements View.OnClickListener{
    final BatchSelectionController controller;

    CancelSelectClickListener(BatchSelectionController controller){
        this.controller = controller;
    }
    public void onClick(View v){
        controller.deselectAll();
    }
}
