package com.norsavio.client.httpservice.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Passed with submitRequest; receives a BlockParcel, possibly null, and a result string.
 */
public interface IRemoteCallBack extends IInterface {
	public void onResult(BlockParcel parcel, String result)
			throws RemoteException;
}
