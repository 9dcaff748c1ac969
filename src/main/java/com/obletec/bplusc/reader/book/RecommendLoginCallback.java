/*
 * Runs after the login that ShareFriendClickListener starts through the dialog's
 * recommendCallback. It opens the recommend path chosen by dialog.smsMode.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.net.Uri;

import com.obletec.bplusc.reader.RecommendBook;
import com.norsavio.client.R;

/**
 * 推荐登陆回调
 * 
 */
class RecommendLoginCallback extends com.obletec.bplusc.login.LoginTask {
	final ShareDialog dialog; 

	RecommendLoginCallback(ShareDialog dialog) {
		this.dialog = dialog; 
	}
	
    @Override
    public void execute() {
        // Without SMS mode, the RecommendBook screen receives the book name, content id and
        // chapter id from the dialog.
        if (!dialog.smsMode) {
            Intent intent = new Intent(dialog.context, RecommendBook.class);
            // 传递所选定书籍的名字
            intent.putExtra("BOOKNAME_TAG", dialog.bookName);
            intent.putExtra("CONTENT_ID_TAG", dialog.contentId);
            intent.putExtra("CHAPTER_ID_TAG", dialog.chapterId);
            dialog.context.startActivity(intent);
        } else {
            // Recommend to friend by sms or mms
            String temp1 = dialog.context.getString(R.string.share_prefix);
            // The body is the share prefix, then dialog.content, then the share suffix. It is
            // handed to the messaging app in the sms_body extra, with the SMS/MMS directory type.
            String strBody = temp1 + dialog.content + dialog.context.getString(R.string.share_suffix);
            Uri uri = Uri.parse("tel:");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.putExtra("sms_body", strBody);
            it.setType("vnd.android-dir/mms-sms");
            dialog.context.startActivity(it);
        }
    }
}
