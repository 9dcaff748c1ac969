/*
 * Caller-side proxy that turns IRemoteLoginCallBack calls into Binder transactions on the wrapped
 * IBinder. Each method obtains a data and a reply Parcel, writes the interface token and arguments
 * in the order the Stub reads them, transacts with flag 0 so the call waits for the reply,
 * rethrows any remote exception through readException, and recycles both parcels in finally.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteLoginCallBackProxy implements IRemoteLoginCallBack {
	private IBinder remote;

	RemoteLoginCallBackProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return this.remote;
	}

	private static final String DESCRIPTOR = "com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack";

	@Override
	public void onLoginStatus(boolean isLogined, int source)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Encoded as 1 or 0 because the Stub reads an int and treats nonzero as true.
			data.writeInt((isLogined ? 1 : 0));
			data.writeInt(source);
			this.remote.transact(
					IRemoteLoginCallBack.Stub.TRANSACTION_onLoginStatus,
					data, reply, 0x000000000);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onLogin(String loginAccount, String sessionId,
			boolean isSuccess, String msg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(loginAccount);
			data.writeString(sessionId);
			data.writeInt((isSuccess ? 1 : 0));
			data.writeString(msg);
			this.remote.transact(
					IRemoteLoginCallBack.Stub.TRANSACTION_onLogin, data,
					reply, 0x000000000);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
