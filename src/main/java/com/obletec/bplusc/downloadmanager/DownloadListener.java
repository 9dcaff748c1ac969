/*
 * Callback interface for download-manager actions. DownloadButtonListener calls onPauseDownload
 * and onStartDownload with the row index and that row's DownloadData.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;

public interface DownloadListener
{
    public void onStartDownloads();

    public void onStartDownload(int index, DownloadData data);

    public void onCreateItemMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    public boolean onItemMenuSelected(MenuItem item);

    public void onCompletedDownloads();

    public void onPauseDownload(int index, DownloadData data);

    public void onEditStart();

    public void onEditFinish();

    public void onRefreshList();
}
