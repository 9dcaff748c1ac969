/*
 * Opens the reader for a tapped row. The item comes from the start adapter or the completed
 * adapter depending on DMView's current mode, and its content id, name and file path are passed as
 * intent extras.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.paper.MnPaperReader;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
    final DMView view;

    ListItemClickListener(DMView v)
    {
        this.view = v;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        DownloadData data = null;
        // With any other mode, data stays null and nothing opens. getItemData also gives null for
        // an empty list.
        switch (this.view.viewMode)
        {
            case START_VIEW:
                data = this.view.startAdapter.getItemData(position);
                break;
            case COMPLETED_VIEW:
                data = this.view.completedAdapter.getItemData(position);
                break;
        }
        if (data != null)
        {
            Intent intent = new Intent(this.view.context, MnPaperReader.class);
            // 用于标识是从下载阅读的
            intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
            intent.putExtra("MN_PAPER_MEB_CONTENT_ID", data.contentId);
            intent.putExtra("MN_PAPER_MEB_PAPER_NAME", data.name);
            intent.putExtra("MN_PAPER_MEB_PATH", data.filePath);
            this.view.context.startActivity(intent);
        }
    }
}
