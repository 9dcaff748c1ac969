/*
 * Base for presenters that send one named request through a shared service and turn the reply into
 * a Handler message. sendRequest builds the request object by reflection from getRequestName, lets
 * prepareParams and prepareRequest add data, then hands it to the service with this presenter's
 * callback. If no service is held, it queues the request and callback in static lists instead.
 * Replies return through that callback to onResponse, where subclasses usually read the cached XML
 * reply with loadDocument. The service reference and pending lists are static, so all presenters
 * share them.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.httpservice.aidl.ICallBack;
import com.norsavio.client.httpservice.aidl.NativeService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsPresenter {
    protected Context context;
    protected Handler handler;

    protected NativeRequest request;
    protected static NativeService nativeService;
    protected ICallBack callback;
    private int  requestId;

    private static Context appContext = null;
    /**
     * Parallel lists in which the request and the callback at the same index belong together.
     */
    static List pendingRequests = new ArrayList();
    static List pendingCallbacks = new ArrayList();

    private static ServiceConnection serviceConnection = new NativeServiceConnection();

    public AbsPresenter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Each presenter gets its own callback wrapper, so a reply reaches the instance that sent
        // it.
        callback = new NativeCallback(this);
    }

    /**
     * Does nothing while a service is held. Otherwise it binds to the service in this app's own
     * package with BIND_AUTO_CREATE (value 1) and empties both pending lists.
     */
    public static final void bindNativeService(Context context) {
        if (nativeService == null) {
            Intent localIntent = new Intent("com.norsavio.client.httpservice.aidl.NativeService");
            localIntent.setPackage(context.getPackageName());
            context.bindService(localIntent, serviceConnection, 1);
            appContext = context;
            pendingRequests.clear();
            pendingCallbacks.clear();
        }
    }

    
    /**
     * 1 发送一次网络请求 
     * 
     * 内联功能: 1)生成requestid 
     * 2)生成对象 
     * 3)准备参数 
     * 4)准备接口 
     * 5)调用ipc/queue-add ，发送请求
     * 
     * @param params
     *            ,具体含义参见NativeRequest的setRequestParams
     * @return 生成的requestID
     */
    public final int sendRequest(Bundle params) {

        // 检查getRequestName是否为空
        if (StringUtils.isEmpty(getRequestName())) {
            // With no request name nothing is sent, and the id from the previous send is returned
            // (0 on a new presenter).
            return requestId;
        }

        // 调用ipc
        generateRequestId();
        // Fully qualified class name built from the request package and the request name; for
        // example, "getBlockContent" loads the class of that simple name in that package.
        String strClass = FileUtils.getRequestPackage() + "." + getRequestName();
        NativeRequest nativeRequest = null;
        try {
            nativeRequest = (NativeRequest) Class.forName(strClass)
                    .newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subclass edits params before they are attached, so its additions travel with the
        // request.
        prepareParams(params);
        request = nativeRequest;
        request.setmReq_Id(requestId);
        request.setRequestParams(params);
        // Runs after the id and params are set, so subclasses can read both.
        prepareRequest();
        if (nativeService != null) {
            nativeService.sendRequest(request, callback);
        } else {
            Logger.log("AbsPresenter", "NativeService not bind!");
            pendingRequests.add(request);
            pendingCallbacks.add(callback);
        }
        return requestId;
    }

    /**
     * 发送请求时的准备工作
     * 
     * 由子类把与请求相关的其他参数set到request
     */
    protected void prepareRequest() {

    }

    /**
     * 网络请求返回
     * @param result    返回码
     * @param params    key-value
     */
    public abstract void onResponse(String result, Bundle params);

    
    /**
     * Clears the per-instance references; subclasses that null-check the handler then drop any
     * late reply.
     */
    public final void release() {
        context = null;
        handler = null;
        callback = null;
        request  = null;
    }

    
    /**
     * 子类覆盖此方法，put更多的参数到request
     * 
     * @param params
     */
    public void prepareParams(Bundle params) {

    }

    protected abstract String getRequestName();

    /**
     * Builds the cache path from a fixed cache folder and the request class's simple name, then
     * adds "_" and the custom suffix when one is set, then ".xml". For example, class Foo with
     * suffix 7 gives .../Foo_7.xml. Returns null before any request has been sent.
     */
    protected String getCacheFile() {
        String filePath = null;
        if (request == null) {
            return null;
        }

        filePath = "/data/data/com.norsavio.client/cache/"
                + request.getClass().getSimpleName();
        if (!StringUtils.isEmpty(request.getCustomSuffix())) {
            filePath = filePath + "_" + request.getCustomSuffix();
        }
        filePath = filePath + ".xml";

        return filePath;
    }

    /**
     * Parses the cached reply file for the current request. Any failure to open or parse is logged
     * and gives null. The stream is closed whenever it was opened.
     */
    protected ResponseData loadDocument() {
        ResponseData doc = null;
        FileInputStream inStream = null;

        if (request == null) {
            return null;
        }

        // 将文件流转换成对象
        String filename = getCacheFile();
        try {
            inStream = new FileInputStream(new File(filename));
            DocumentParser parser = new DocumentParser();
            doc = parser.parse(inStream,filename);
        } catch (Exception e) {
            Logger.log("AbsPresenter", "get doc from filename error : " + e.toString());
        }finally{
            try {
                if(inStream!=null){
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }    
        }
        return doc;
    }

    protected void generateRequestId() {
        // Random id in 0..999999; two sends can draw the same value.
        requestId = (int) (1000000 * Math.random());
    }

    public int getRequestId(){
        return requestId;
    }
}
