/*
 * Handles taps on a row's status button. It reads the row index from the view's tag, looks up that
 * item in the adapter's list, then asks the adapter's DownloadListener to pause an in-progress
 * download or resume a paused one.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;

class DownloadButtonListener implements View.OnClickListener
{
    final DownloadAdapter adapter;

    DownloadButtonListener(DownloadAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the Integer index set in bindView; it goes through toString and back.
        int index = Integer.parseInt(v.getTag().toString());
        DownloadData data = (DownloadData) adapter.dataList.get(index);
        int state = data.state;
        // Waiting items ignore taps. Failed items and any other state also reach no call below.
        if (state == DownloadState.DOWNLOAD_WAIT.ordinal())
        {
            return;
        }
        if (state == DownloadState.DOWNLOAD_STARTING.ordinal())
        {
            adapter.listener.onPauseDownload(index, data);
        }
        else if (state == DownloadState.DOWNLOAD_PAUSE.ordinal())
        {
            adapter.listener.onStartDownload(index, data);
        }
    }
}
