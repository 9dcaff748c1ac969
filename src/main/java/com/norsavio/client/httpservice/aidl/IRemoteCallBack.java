/*
 * Binder callback interface: its Stub turns an onResult transaction into a call on the local
 * implementation. asInterface returns the local object when the binder lives in this process and
 * wraps it in RemoteCallBackProxy otherwise. The payload is a presence int, then the BlockParcel
 * fields only if that int is nonzero, then the result string, and senders must write them in that
 * order.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallBack extends IInterface {
	public void onResult(BlockParcel parcel, String result)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			IRemoteCallBack {
		static final int TRANSACTION_onResult = 1;

		public Stub() {
			this.attachInterface(this, "com.norsavio.client.httpservice.aidl.IRemoteCallBack");
		}

		public static IRemoteCallBack asInterface(IBinder binder) {
			IInterface iface;
			if (binder == null) {
				iface = null;
			} else {
				iface = binder.queryLocalInterface(
						"com.norsavio.client.httpservice.aidl.IRemoteCallBack");
				if (iface != null && iface instanceof IRemoteCallBack) {
					iface = (IRemoteCallBack) iface;
				} else {
					iface = new RemoteCallBackProxy(binder);
				}
			}

			return (IRemoteCallBack) iface;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean handled;
			switch (code) {
			case TRANSACTION_onResult:
				data.enforceInterface(
						"com.norsavio.client.httpservice.aidl.IRemoteCallBack");
				BlockParcel parcel;
				// A zero int means the sender passed a null parcel, so no BlockParcel fields
				// follow and the next value read is the result string.
				if (0 != data.readInt()) {
					parcel = (BlockParcel) BlockParcel.CREATOR.createFromParcel(data);
				} else {
					parcel = null;
				}

				this.onResult(parcel, data.readString());
				reply.writeNoException();
				handled = true;
				break;
			// For this code the stub replies with its descriptor string instead of dispatching a
			// method.
			case 1598968902:
				reply.writeString(
						"com.norsavio.client.httpservice.aidl.IRemoteCallBack");
				handled = true;
				break;
			default:
				handled = super.onTransact(code, data, reply, flags);
			}

			return handled;
		}
	}
}
