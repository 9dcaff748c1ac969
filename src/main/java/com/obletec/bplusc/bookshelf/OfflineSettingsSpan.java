/*
 * Clickable link text in the offline alert. A click closes the alert, then opens the system
 * airplane-mode settings if the clicked view is the offline text, or the wireless settings for any
 * other view.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.login.NoContextAlertDialog;
import com.norsavio.client.R;

/**
 * 点击事件
 */
class OfflineSettingsSpan extends ClickableSpan {
    final AppConfig owner;

    OfflineSettingsSpan(AppConfig app) {
        owner = app;
    }

    @Override
    public void onClick(View v) {
        NoContextAlertDialog.dismissAlert();
        // The choice of settings screen depends only on the id of the view that holds the span.
        if (v.getId() == R.id.alert_offline_text) {
            // 打开飞行模式设置页面
            Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            owner.activity.startActivity(intent);
        } else {
            // 无线网络连接状态设置页面
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            owner.activity.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 去掉下划线和设置链接颜色
        ds.setColor(owner.activity.getResources().getColor(R.color.offline_dns_dialog_link_color));
        ds.setUnderlineText(false);
    }
}
