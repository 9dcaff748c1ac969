/*
 * Result-grid item handler. It takes the DownloadData at the clicked position from the activity's
 * grid adapter and acts only when the item is valid. It then sets the activity's background flag
 * and opens the book if its content type is openable, otherwise it starts the download.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * 点击查询结果单元表
 */
class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final LocalSearchActivity activity;

    SearchResultClickListener(LocalSearchActivity acti) {
        activity = acti;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        DownloadData data = (DownloadData)activity.gridAdapter.getItem(position);
        if (data.isValid) {

            activity.isBackground = true;
            if(BookTypeChecker.isOpenable(data.contentType)){
                activity.bookAdapter.openBook(data);

            }else{
                activity.bookAdapter.downloadBook(data);

            }

        }

    }
}
