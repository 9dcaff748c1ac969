package com.obletec.bplusc.memoryresident;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process in memory while the "resident memory" setting is on: a started service
 * that the system restarts if it has to stop it, so that the reader opens again without a cold
 * start.
 */
public class ReaderResidentMemoryService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
