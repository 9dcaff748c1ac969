package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.AsyncTask;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.util.DeviceUtil;

/**
 * Start-up disk work, off the main thread: opens the local database (creating its tables on the
 * first start) and makes the cover image folder.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public StartupTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        DatabaseHelper.getInstance(context).getWritableDatabase();
        DeviceUtil.getImageCacheDir();
        return null;
    }
}
