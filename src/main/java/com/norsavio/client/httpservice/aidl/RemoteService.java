package com.norsavio.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface; its transaction codes and argument order are fixed in RemoteService$Stub and
 * RemoteServiceProxy.
 */
public interface RemoteService extends IInterface {
	boolean isConnected() throws RemoteException;

	String invokeService(String method, String params) throws RemoteException;

	boolean registerLoginCallBack(IRemoteLoginCallBack callBack)
			throws RemoteException;

	void submitRequest(RemoteRequest request, IRemoteCallBack callBack)
			throws RemoteException;
}
