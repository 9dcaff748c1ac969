/*
 * Shows the share targets for a piece of book content: recommend to a friend, Sina, Tencent,
 * Renren and Shuoke. Each row's click listener sets shareType where needed and starts a login. The
 * login callback, one of the two LoginTask fields, reads this dialog's fields to build the target
 * activity's intent. Rows get click listeners only while a network connection is present. One
 * touch listener gives all of them a pressed background.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.norsavio.client.R;

/**
 * 分享对话框实现
 * 
 */
public class ShareDialog extends AlertDialog {
    Context context;
    String contentId;
    String bookName;
    String content;
    String chapterId;
    /**
     * The share target code sent as WEIBO_LIST_TAG. Each platform listener overwrites it before
     * login, so the callback sees the last row clicked.
     */
    String shareType = "2";
    Boolean smsMode = false;
    /**
     * One touch listener and two login callbacks are created per dialog and shared by all rows
     * that use them.
     */
    View.OnTouchListener touchListener = new ShareItemTouchListener(this);
    com.obletec.bplusc.login.LoginTask recommendCallback = new RecommendLoginCallback(this);
    // 分享平台登陆回调函数 sina,tencent,renren,shuoke
    com.obletec.bplusc.login.LoginTask weiboCallback = new ShareWeiboLoginCallback(this);

    /**
     * The fourth argument is stored as content, the text that is placed in share intents and in
     * the SMS body.
     */
    public ShareDialog(Context context,
            Boolean smsMode, String contentId, String ontemtId, String bookName, String chapterId) {
        super(context);
        this.context = context;
        this.smsMode = smsMode;
        this.contentId = contentId;
        this.content = ontemtId;
        this.bookName = bookName;
        this.chapterId = chapterId;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view =
            LayoutInflater.from(getContext()).inflate(R.layout.share_list_dialog, null);
        // The view and cancel button are set before super.onCreate because AlertDialog builds its
        // layout from them there. The findViewById calls below only work after that.
        this.setView(view, 0, 0, 0, 0);
        this.setButton(context.getString(R.string.setting_alert_cancel), new DismissDialogClickListener(this));
        
        super.onCreate(savedInstanceState);
        // 动态为分享文档设置事件
        // 推荐给好友短信或彩信 
        LinearLayout frilayout = (LinearLayout) this
                .findViewById(R.id.recomm_to_friend);
        TextView txtRList = (TextView) this.findViewById(R.id.recomm_text);

        // SMS mode only relabels the recommend row. RecommendLoginCallback decides how the
        // recommendation is sent.
        if (smsMode) {
            txtRList.setText(R.string.recom_by_message);
        }

        // Without a network each row is hidden with GONE. Only the recommend row is also set
        // VISIBLE explicitly when connected. Each row checks the network state on its own.
        if (NetStateManager.isNetWorkConnected()) {
            frilayout.setVisibility(View.VISIBLE);
            frilayout.setOnClickListener(new ShareFriendClickListener(this));
        } else {
            frilayout.setVisibility(View.GONE);
        }
        // 添加按下时的背景效果
        frilayout.setOnTouchListener(this.touchListener);
        // 分享到微博平台, 新浪微博
        LinearLayout sinaLayout = (LinearLayout) this
                .findViewById(R.id.share_sina_layout);
        if (NetStateManager.isNetWorkConnected()) {
            sinaLayout.setOnClickListener(new SinaShareClickListener(this));
        } else {
            sinaLayout.setVisibility(View.GONE);
        }
        // Touch listeners are attached even to hidden rows. They only change the background.
        sinaLayout.setOnTouchListener(this.touchListener);
        // 分享到腾讯微博平台
        LinearLayout tencentLayout = (LinearLayout) this
                .findViewById(R.id.share_tencent_layout);
        if (NetStateManager.isNetWorkConnected()) {
            tencentLayout.setOnClickListener(new TencentShareClickListener(this));
        } else {
            tencentLayout.setVisibility(View.GONE);
        }

        tencentLayout.setOnTouchListener(this.touchListener);
        // 分享到人人微博平台
        LinearLayout renrenLayout = (LinearLayout) this
                .findViewById(R.id.share_renren_layout);
        if (NetStateManager.isNetWorkConnected()) {
            renrenLayout.setOnClickListener(new RenrenShareClickListener(this));
        } else {
            renrenLayout.setVisibility(View.GONE);
        }
        
        renrenLayout.setOnTouchListener(this.touchListener);
        
        // 分享到说客平台
        LinearLayout shuokeLayout = (LinearLayout) this
                .findViewById(R.id.share_shuoke_layout);
        if (NetStateManager.isNetWorkConnected()) {
            shuokeLayout.setOnClickListener(new ShuokeShareClickListener(this));
        } else {
            shuokeLayout.setVisibility(View.GONE);
        }
        shuokeLayout.setOnTouchListener(this.touchListener);
    }
}
