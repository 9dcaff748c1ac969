/*
 * Closes the download-manager screen when its title button is tapped. DMView's context must be a
 * DMActivity for the cast to succeed.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.norsavio.client.R;

class TitleBarClickListener implements View.OnClickListener
{
    final DMView view;

    TitleBarClickListener(DMView dmView)
    {
        this.view = dmView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.download_manage_title_button:
                // 关闭下载管理页面
                ((DMActivity) this.view.context).finish();
                break;
        }
    }
}
