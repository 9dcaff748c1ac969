package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.httpservice.aidl.BlockParcel;
import com.norsavio.client.httpservice.aidl.ICallBack;
import com.norsavio.client.httpservice.aidl.IRemoteCallBack;
import com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack;
import com.norsavio.client.httpservice.aidl.RemoteRequest;
import com.norsavio.client.httpservice.aidl.RemoteService;

/**
 * RemoteService for other apps. A request's url is the name of a server request; it is sent
 * through the native service and its result code and reply body answered to the callback. No other service is
 * offered by name, so invokeService answers null.
 */
class RemoteServiceBinder extends RemoteService.Stub {
    final MainService service;

    RemoteServiceBinder(MainService service) {
        this.service = service;
    }

    @Override
    public boolean isConnected() {
        return NetStateManager.isNetWorkConnected();
    }

    @Override
    public String invokeService(String method, String params) {
        return null;
    }

    /**
     * Tells the callback at once whether a user is signed in.
     */
    @Override
    public boolean registerLoginCallBack(IRemoteLoginCallBack callBack) throws RemoteException {
        callBack.onLoginStatus(LoginModel.getInstance().isLoggedIn(), 0);
        return true;
    }

    @Override
    public void submitRequest(RemoteRequest request, final IRemoteCallBack callBack) throws RemoteException {
        NativeRequest nativeRequest;
        try {
            nativeRequest = (NativeRequest) Class.forName(FileUtils.getRequestPackage() + "." + request.getUrl()).newInstance();
        } catch (Exception e) {
            callBack.onResult(null, "-1");
            return;
        }
        nativeRequest.setRequestParams(request.getParams());
        new NativeServiceBinder(service).sendRequest(nativeRequest, new ICallBack() {
            @Override
            public void onResponse(String result, BlockParcel data, Bundle extras) {
                try {
                    callBack.onResult(data, result);
                } catch (RemoteException e) {
                    Logger.log("RemoteServiceBinder", "callback gone: " + e);
                }
            }
        });
    }
}
