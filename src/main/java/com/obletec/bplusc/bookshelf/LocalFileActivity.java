package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the text books stored on the phone (the app's Books folder and the SD card's root) and
 * opens the one tapped in the local book reader. A tapped file stays on the shelf as a local book:
 * a finished download row whose content id is the file's path, with book type LOCAL_BOOK and no
 * file of its own (taking it off the shelf leaves the phone's file alone).
 */
public class LocalFileActivity extends CMActivity {
    /** The book type of a phone file on the shelf. */
    public static final String LOCAL_BOOK = "local";

    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextFiles(new File(DeviceUtil.getBookPath()));
        if (DeviceUtil.isSdCardAvailable()) {
            addTextFiles(new File(DeviceUtil.getSdCardRoot()));
        }
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                addToShelf(file);
                Intent intent = new Intent(LocalFileActivity.this, LocalBookReader.class);
                intent.putExtra("CONTENT_ID_TAG", file.getPath());
                intent.putExtra("BOOKNAME_TAG", file.getName());
                startActivity(intent);
            }
        });
        setContentView(list);
    }

    private void addToShelf(File file) {
        DownloadDao dao = new DownloadDao(this);
        if (dao.findByBookId(file.getPath()) == null) {
            DownloadData book = new DownloadData();
            book.contentId = book.bookId = file.getPath();
            book.contentType = "1";
            book.bookType = LOCAL_BOOK;
            book.contentName = book.name = book.title = file.getName();
            book.state = DownloadState.DOWNLOAD_FINISH.ordinal();
            book.progress = "100.0";
            book.downloadTime = book.finishTime = System.currentTimeMillis();
            dao.insertDownloadData(book);
        }
    }

    private void addTextFiles(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().toLowerCase().endsWith(".txt")) {
                    files.add(child);
                }
            }
        }
    }
}
