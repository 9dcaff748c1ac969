/*
 * Binder callback for login events: the Stub decodes two transaction codes into onLoginStatus and
 * onLogin on the local implementation, while asInterface gives back the local object in-process or
 * a RemoteLoginCallBackProxy otherwise. Booleans travel as ints, and any nonzero value is read as
 * true. The field order is fixed and matches RemoteLoginCallBackProxy, which writes the same
 * fields in the same sequence.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteLoginCallBack extends IInterface {
	public void onLoginStatus(boolean isLogined, int source) throws RemoteException;

	public void onLogin(String loginAccount, String passWord, boolean succss,
			String error) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IRemoteLoginCallBack {
		/**
		 * Public so RemoteLoginCallBackProxy can send them; changing either value breaks the
		 * pairing with that proxy.
		 */
		public final static int TRANSACTION_onLoginStatus = 1;
		public final static int TRANSACTION_onLogin = 2;

		public Stub() {
			this.attachInterface(this, "com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack");
		}

		public static IRemoteLoginCallBack asInterface(IBinder binder) {
			IInterface iface;
			if (binder == null) {
				iface = null;
			} else {
				iface = binder
						.queryLocalInterface("com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack");
				if (iface != null && iface instanceof IRemoteLoginCallBack) {
					iface = (IRemoteLoginCallBack) iface;
				} else {
					iface = new RemoteLoginCallBackProxy(binder);
				}
			}

			return (IRemoteLoginCallBack) iface;
		}

		public IBinder asBinder() {
			return this;
		}

		@SuppressWarnings("unused")
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean handled;
			switch (code) {
			case TRANSACTION_onLoginStatus:
				data.enforceInterface("com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack");
				boolean isLogined = false;
				if (0 != data.readInt()) {
					isLogined = true;
				}

				this.onLoginStatus(isLogined, data.readInt());
				reply.writeNoException();
				handled = true;
				break;
			case TRANSACTION_onLogin:
				data.enforceInterface("com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack");
				// Java evaluates arguments left to right, so the parcel is read as first string,
				// second string, success int, then error string; an int of 1, for example, gives
				// succss true.
				this.onLogin(data.readString(), data.readString(),
						data.readInt() == 0 ? false : true, data.readString());
				reply.writeNoException();
				handled = true;
				break;
			// For this code the stub replies with its descriptor string.
			case 1598968902:
				reply.writeString("com.norsavio.client.httpservice.aidl.IRemoteLoginCallBack");
				handled = true;
				break;
			default:
				handled = super.onTransact(code, data, reply, flags);
			}

			return handled;
		}
	}
}
