/*
 * Stores the bound NativeService in AbsPresenter's shared static field and flushes the requests
 * queued there before binding. Each request is paired with the callback at the same index, so the
 * two lists must stay in step. On disconnect the field is cleared.
 */
package com.obletec.bplusc.presenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.norsavio.client.httpservice.aidl.ICallBack;
import com.norsavio.client.httpservice.aidl.NativeService;

/**
 * Holds the in-process NativeService once it is bound, and sends the requests that were queued
 * while there was none.
 */
class NativeServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AbsPresenter.nativeService = (NativeService) service;
        for (int i = 0; i < AbsPresenter.pendingRequests.size(); i++) {
            AbsPresenter.nativeService.sendRequest((NativeRequest) AbsPresenter.pendingRequests.get(i),
                    (ICallBack) AbsPresenter.pendingCallbacks.get(i));
        }
        // Both lists are cleared after the flush so that a later reconnect doesn't send the same
        // requests again.
        AbsPresenter.pendingRequests.clear();
        AbsPresenter.pendingCallbacks.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AbsPresenter.nativeService = null;
    }
}
