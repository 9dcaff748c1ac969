/*
 * Runs after a platform login and opens ShareWeiboActivity with the dialog's content id, content
 * and shareType. shareType is read at run time, so the code of the last clicked platform is sent.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.reader.ui.ShareWeiboActivity;

/**
 * 分享的各平台回调函数
 * 
 */
class ShareWeiboLoginCallback extends com.obletec.bplusc.login.LoginTask {
	final ShareDialog dialog; 

	ShareWeiboLoginCallback(ShareDialog dialog) {
		this.dialog = dialog; 
	}
	
	@Override
    public void execute() {
        Intent intent = new Intent(dialog.context, ShareWeiboActivity.class);
        intent.putExtra("CONTENT_ID_TAG", dialog.contentId);
        intent.putExtra("CONTENT_TAG", dialog.content);

        intent.putExtra("WEIBO_LIST_TAG", dialog.shareType);
        // In SMS mode the book name is left out.
        if (!dialog.smsMode) {
            intent.putExtra("BOOKNAME_TAG", dialog.bookName);
        }
        dialog.context.startActivity(intent);
    }
}
