/*
 * Process-wide service that sets up shared modules on creation and hands out one of two binders,
 * chosen by the bind intent's action. The action must equal the class name of NativeService or
 * RemoteService; any other action returns a null binder, so the client gets no interface. Binding
 * the remote interface also binds the native service first. Destroying the service releases
 * network listening and then ends the whole process.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.norsavio.client.httpservice.aidl.NativeService;
import com.norsavio.client.httpservice.aidl.RemoteService;

public class MainService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("MainService", "MainService onBind: " + intent.getAction());
        Logger.debug("MainService", "NativeService.class.getName():" + NativeService.class.getName());
        Logger.debug("MainService",
                "RemoteService.class.getName():" + RemoteService.class.getName());
        Binder binder = null;
        // Each onBind call with a matching action builds a new binder object.
        if (NativeService.class.getName().equals(intent.getAction())) {
            binder = new NativeServiceBinder(this);
        } else if (RemoteService.class.getName().equals(intent.getAction())) {
            // The native service is bound before the remote binder is returned.
            AbsPresenter.bindNativeService(getApplicationContext());

            binder = new RemoteServiceBinder(this);
        }

        return binder;
    }


    /**
     * Setup order is FileUtils, then AppConfig, then NetStateManager, then LoginModel.
     */
    @Override
    public void onCreate() {
        FileUtils.init(this);
        Logger.debug("MainService", "MainService onCreate");
        Logger.trace(getClass(), "Enter");
        AppConfig.init(this);
        // 初始化网络状态管理
        NetStateManager.init(this);
        // 初始化登录模块
        LoginModel.initialize(getApplicationContext());
    }


    @Override
    public void onDestroy() {
        //登出网络监听
        NetStateManager.release();
        Logger.debug("MainService", "MainService onDestroy");
        // Sends SIGQUIT and then SIGKILL to its own process, so destroying this service ends the
        // app process and not just the service.
        Process.sendSignal(Process.myPid(), 3);
        Process.sendSignal(Process.myPid(), 9);
        Logger.trace(getClass(), "after ondestroy");
    }

}
