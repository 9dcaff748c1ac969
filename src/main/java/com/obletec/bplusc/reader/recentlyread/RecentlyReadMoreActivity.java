/*
 * Lists the offline manager's books by name, or by content id when the name is null. A tap opens
 * the book through the bookshelf adapter. If a finished download record of the same content
 * exists, that record is opened instead.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookShelfAdapter;
import com.obletec.bplusc.bookshelf.OfflineBookManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;

import java.util.ArrayList;
import java.util.List;

/**
 * The books read recently, the latest first; a tap opens the book where it was left.
 */
public class RecentlyReadMoreActivity extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it; names is built in the same order, so a list
        // position is also an index into books.
        final List<DownloadData> books = OfflineBookManager.getInstance(this).getBooks();
        List<String> names = new ArrayList<String>();
        for (DownloadData book : books) {
            names.add(book.contentName == null ? book.contentId : book.contentName);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A book with a finished download opens it, where the reading record left it.
                DownloadData book = books.get(position);
                // The scan doesn't stop at the first match, so when several finished records share
                // the content, the last one that queryRecords(0) returns wins. book.contentId must
                // not be null, or equals throws.
                for (DownloadData download : OfflineBookManager.getInstance(RecentlyReadMoreActivity.this)
                        .queryRecords(0)) {
                    if (book.contentId.equals(download.contentId)
                            && download.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                        book = download;
                    }
                }
                new BookShelfAdapter(RecentlyReadMoreActivity.this).openBook(book);
            }
        });
        setContentView(list);
    }
}
