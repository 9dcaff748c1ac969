/*
 * Sends onResult to a remote IRemoteCallBack through its binder, packing the parcel and the result
 * into a Parcel in a fixed order.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRemoteCallBack; writes what IRemoteCallBack.Stub reads: a 1 or 0 marker with
 * the BlockParcel, then the result.
 */
class RemoteCallBackProxy implements IRemoteCallBack {
	private IBinder remote;

	RemoteCallBackProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void onResult(BlockParcel parcel, String result) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.norsavio.client.httpservice.aidl.IRemoteCallBack");
			if (parcel != null) {
				data.writeInt(1);
				parcel.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeString(result);
			// Flags 0 makes the call wait for the reply; readException then rethrows any exception
			// the remote side wrote.
			this.remote.transact(IRemoteCallBack.Stub.TRANSACTION_onResult, data, reply, 0);
			reply.readException();
		} finally {
			// Both parcels go back to the pool even when the transaction throws.
			reply.recycle();
			data.recycle();
		}
	}
}
