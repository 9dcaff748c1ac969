/*
 * Caller side of RemoteService: each method marshals its arguments in the order Stub.onTransact
 * reads them, sends a transaction with flag 0 to the wrapped IBinder so the call waits for the
 * reply, rethrows any remote exception through readException and then reads the return value. Both
 * parcels are obtained for each call and recycled in finally, so they are released even when
 * transact or readException throws.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * RemoteService 的跨进程代理
 */
class RemoteServiceProxy implements RemoteService {
	private IBinder remote;

	RemoteServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private static final String DESCRIPTOR = "com.norsavio.client.httpservice.aidl.RemoteService";

	@Override
	public void submitRequest(RemoteRequest request, IRemoteCallBack callBack)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// The leading 1 or 0 lets the Stub tell a real request from null before it tries to
			// read the url and Bundle.
			if (request != null) {
				/* 将客户端请求的参数写入 data 中 */
				data.writeInt(1);
				request.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Sends the callback's binder, or null, so the service can call back into this
			// process; the Stub turns it back into an IRemoteCallBack.
			data.writeStrongBinder((callBack != null ? callBack.asBinder()
					: null));
			remote.transact(RemoteService.Stub.TRANSACTION_submitRequest, data,
					reply, 0x00000000);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isConnected() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result = false;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(RemoteService.Stub.TRANSACTION_isConnected, data,
					reply, 0x000000000);
			reply.readException();
			// Read only after readException, matching the Stub, which writes writeNoException
			// before the int.
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public String invokeService(String method, String params)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(method);
			data.writeString(params);
			remote.transact(RemoteService.Stub.TRANSACTION_invokeService, data,
					reply, 0x000000000);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean registerLoginCallBack(IRemoteLoginCallBack callBack)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result = false;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStrongBinder(((callBack != null) ? callBack.asBinder()
					: null));
			remote.transact(
					RemoteService.Stub.TRANSACTION_registerLoginCallBack, data,
					reply, 0x000000000);
			reply.readException();
			result = (0 != reply.readInt());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

}
