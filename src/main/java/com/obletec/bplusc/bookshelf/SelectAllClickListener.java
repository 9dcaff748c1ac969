/*
 * Bottom-bar select-all button listener that hands every click to the controller's selectAll,
 * which marks every counted record and updates the buttons.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 编辑删除模式屏幕下方"全选"按钮监听
 *
 */
class SelectAllClickListener implements View.OnClickListener{
    final BatchSelectionController controller;

    SelectAllClickListener(BatchSelectionController controller){
        this.controller = controller;
    }
    public void onClick(View v){
        controller.selectAll();
    }
}
