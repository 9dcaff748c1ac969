package com.norsavio.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Login notifications sent across Binder; argument order is fixed by its proxy and stub.
 */
public interface IRemoteLoginCallBack extends IInterface {
	public void onLoginStatus(boolean isLogined, int source) throws RemoteException;

	public void onLogin(String loginAccount, String passWord, boolean succss,
			String error) throws RemoteException;
}
