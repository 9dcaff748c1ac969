/*
 * Binder interface between clients and the service: clients call it through RemoteServiceProxy,
 * and the service implements it by extending Stub, whose onTransact decodes the four transaction
 * codes, calls the matching method and writes the result. asInterface returns the local object in
 * the same process and a proxy otherwise. Callback objects travel as strong binders and are
 * rewrapped with the callback Stubs' asInterface, so the service can call them through their own
 * binders. Each handled method writes writeNoException first, so the proxy's readException runs
 * before any return value is read.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface; its transaction codes and argument order are fixed in RemoteService.Stub and
 * RemoteServiceProxy.
 */
public interface RemoteService extends IInterface {
	boolean isConnected() throws RemoteException;

	String invokeService(String method, String params) throws RemoteException;

	boolean registerLoginCallBack(IRemoteLoginCallBack callBack)
			throws RemoteException;

	void submitRequest(RemoteRequest request, IRemoteCallBack callBack)
			throws RemoteException;

	/**
	 * RemoteService 的 Binder 服务端实现，将客户端通过远程接口 submitRequest、isConnected、
	 * invokeService、registerLoginCallBack 发来的请求分派给该服务，并返回该服务对这些方法操作的返回值 或
	 * IRemoteCallBack 的回调返回值
	 */
	public static abstract class Stub extends Binder implements
			RemoteService {
		private static final String DESCRIPTOR = "com.norsavio.client.httpservice.aidl.RemoteService";
		// 客户端通过调用远程 submitRequest 的远程数据处理事务
		static final int TRANSACTION_submitRequest = 0x00000001;
		static final int TRANSACTION_isConnected = 0x00000002;
		static final int TRANSACTION_invokeService = 0x00000003;
		static final int TRANSACTION_registerLoginCallBack = 0x00000004;

		/* 将 IBinder 对象转换为 RemoteService 接口 */
		public static RemoteService asInterface(IBinder obj) {
			if (obj == null) {
				/* 如果由客户端提供的 IBinder 对象为空，直接返回空 */
				return null;
			}
			IInterface iface = obj
					.queryLocalInterface("com.norsavio.client.httpservice.aidl.RemoteService");
			if ((iface != null) && (iface instanceof RemoteService)) {
				/* 同一进程内，直接返回本地的 RemoteService 对象 */
				return ((RemoteService) iface);
			}
			/* 跨进程时返回 RemoteService 接口的代理 */
			return new RemoteServiceProxy(obj);
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers a descriptor query with DESCRIPTOR and does not check an interface token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isConnected: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isConnected();
				reply.writeNoException();
				// Booleans go back as 1 or 0, and the proxy reads nonzero as true.
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			case TRANSACTION_submitRequest: {
				data.enforceInterface(DESCRIPTOR);
				/* 判断客户端是否传入了请求 */
				RemoteRequest request;
				// A zero flag means the proxy passed a null request, so no request fields follow
				// and the next item is the callback binder; a null callback binder likewise
				// becomes a null callBack through asInterface.
				if (data.readInt() != 0) {
					/* 通过 CREATOR 将客户端 data 中的请求参数还原成 RemoteRequest 对象的 request */
					request = (RemoteRequest) RemoteRequest.CREATOR.createFromParcel(data);
				} else {
					request = null;
				}
				/* 客户端通过实现 IRemoteCallBack.Stub 的 onResult 方法，获取由客户端设置的回调方法 */
				this.submitRequest(request,
						IRemoteCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_invokeService: {
				data.enforceInterface(DESCRIPTOR);
				String methodName = data.readString();
				String params = data.readString();
				String result = this.invokeService(methodName, params);
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_registerLoginCallBack: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder from the proxy becomes a null callback here, since asInterface
				// returns null for it.
				boolean result = this.registerLoginCallBack(IRemoteLoginCallBack.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
