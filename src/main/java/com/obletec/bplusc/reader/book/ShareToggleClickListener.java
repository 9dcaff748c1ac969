/*
 * Toggles Shuoke sharing on the note screen and keeps the platforms exclusive. Shuoke's button
 * image and the comment hint follow its new state. Any selected Sina, Tencent or Renren button is
 * switched off and given its unselected image.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.norsavio.client.R;

/**
 * 点击说客分享按钮，切换其选中状态并取消其他平台的选中
 * 
 */
class ShareToggleClickListener implements View.OnClickListener {
    final NoteIssue owner;

    ShareToggleClickListener(NoteIssue owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // weiboType is set to "1" on every click, even when this click turns shuoke off.
        owner.weiboType = "1";
        // 切换说客分享的选中状态
        owner.shuokeSelected = !owner.shuokeSelected;
        // When selected, the Shuoke description is appended to the hint. When unselected, the
        // plain hint is restored.
        if (owner.shuokeSelected) {
            owner.shuokeButton.setBackgroundDrawable(owner
                    .getResources().getDrawable(R.drawable.share_shuoke));
            owner.commentEditText.setHint(owner
                    .getString(R.string.comment_issue_hint)
                    + owner.getString(R.string.share_shuoke_desc));
        } else {
            owner.shuokeButton.setBackgroundDrawable(owner
                    .getResources().getDrawable(R.drawable.share_shuoke_unclick));
            owner.commentEditText.setHint(owner
                    .getString(R.string.comment_issue_hint));
        }

        // The other platforms are cleared whether Shuoke turned on or off, so a click never leaves
        // two selected. For example, Sina on and Shuoke off becomes Shuoke on and Sina off, and a
        // second click leaves all four off.
        if (owner.sinaSelected) {
            owner.sinaButton.setBackgroundDrawable(owner
                    .getResources().getDrawable(R.drawable.share_weibo_sina_unclick));
            owner.sinaSelected = false;
        }
        if (owner.tencentSelected) {
            owner.tencentButton.setBackgroundDrawable(owner
                    .getResources().getDrawable(R.drawable.share_weibo_tencent_unclick));
            owner.tencentSelected = false;
        }
        if (owner.renrenSelected) {
            owner.renrenButton.setBackgroundDrawable(owner
                    .getResources().getDrawable(R.drawable.share_weibo_renren_unclick));
            owner.renrenSelected = false;
        }
    }
}
