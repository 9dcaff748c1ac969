/*
 * Receives download broadcasts carrying a serialized DownloadData under "downloadData" and updates
 * DMView. Finished items are added to the completed adapter, and every update then goes through
 * the start adapter's updateDownloadState. The visible tab switches between its list and the empty
 * page depending on whether the start list still has items.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;

class DownloadReceiver extends BroadcastReceiver
{
    final DMView view;

    DownloadReceiver(DMView view)
    {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle b = intent.getExtras();
        DownloadData data = (DownloadData) b.getSerializable("downloadData");
        // A STARTING broadcast is dropped when DMView.containsItem reports the item.
        if ((data.state == DownloadState.DOWNLOAD_STARTING.ordinal()) && this.view.containsItem(data))
        {
            return;
        }
        // A finished item already in the completed list is skipped. The selection is adjusted
        // before the item is inserted at the head.
        if (data.state == DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            if (this.view.completedAdapter.getData().contains(data))
            {
                return;
            }
            if (this.view.selectedPosition != -1)
            {
                this.view.adjustSelection(data);
            }
            this.view.completedAdapter.addItem(data);
            if (this.view.viewMode == ViewMode.COMPLETED_VIEW)
            {
                this.view.completedAdapter.refresh();
            }
        }
        // 如果是显示下载管理的空页面，那么更改为下载列表
        if ((this.view.viewMode == ViewMode.START_VIEW) && this.view.emptyViewTag.equals((String) this.view.contentLayout.getChildAt(0).getTag())) // 空页面
        {
            // If the start tab is showing its empty page, the list is shown before the update
            // fills it.
            this.view.showStartList();
        }
        // After this call the start list may be empty, e.g. when its last item finished, so the
        // empty page replaces it.
        this.view.startAdapter.updateDownloadState(data);
        if (this.view.viewMode == ViewMode.START_VIEW)
        {
            // 下载列表中有内容时才刷新，否则显示空页面
            if (this.view.startAdapter.getData().size() == 0)
            {
                this.view.showEmptyView();
            }
            else
            {
                this.view.startAdapter.refresh();
            }
        }
    }
}
