/*
 * Bottom-bar delete button listener; each click only opens the controller's batch delete dialog,
 * and removal waits for its confirmation.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 编辑删除模式屏幕下方"删除"按钮监听
 *
 */
class DeleteClickListener implements View.OnClickListener{
    final BatchSelectionController controller;

    DeleteClickListener(BatchSelectionController controller){
        this.controller = controller;
    }

    public void onClick(View v){
        // 删除, 展示删除对话框
        controller.showDeleteDialog();
    }

}
