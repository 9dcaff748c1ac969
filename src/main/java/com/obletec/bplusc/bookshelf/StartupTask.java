package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.AsyncTask;

import com.obletec.bplusc.util.DeviceUtil;

import java.io.File;

/**
 * Start-up disk work, off the main thread: makes the Books folder that downloads are saved in
 * and that the local file list reads.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final File books;

    public StartupTask(Context context) {
        books = new File(DeviceUtil.getBookPath());
    }

    @Override
    protected Void doInBackground(Void... params) {
        books.mkdirs();
        return null;
    }
}
