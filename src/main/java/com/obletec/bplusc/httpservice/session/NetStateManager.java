/*
 * Holds one static, process-wide view of connectivity: whether a network is connected, and which
 * NetworkType is active. init must run first; it computes the state and registers
 * NetStateReceiver. On each connectivity broadcast, the receiver calls updateNetState and messages
 * every Handler given to registerHandler. Queries read only the cached netState and proxyType.
 * release undoes the registration.
 */
package com.obletec.bplusc.httpservice.session;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.obletec.bplusc.util.Logger;

import java.util.HashMap;

public class NetStateManager {

	/**
	 * NetStateReceiver checks this to ignore broadcasts outside the init–release window.
	 */
	static boolean initialized = false;

	private static ConnectivityManager connectivityManager;

	private static NetStateReceiver receiver;

	private static NetworkInfo activeNetwork;

	private static NetworkType proxyType;
	
	static Context context;

	static NetState netState;

	static String lastReason;

	/**
	 * 存储注册的所有Handler和对应的Message Type，当网络状态变化的时候，将发送Message
	 */
	static HashMap handlerTypes;
	
	public static NetworkType getProxyType() {
		return proxyType;
	}

	/**
	 * 初始化，注册网络状态变化的广播接收器
	 */
	public static synchronized void init(Context context) {
		if (!initialized) {
			NetStateManager.context = context;
			receiver = new NetStateReceiver();
			handlerTypes = new HashMap();
			connectivityManager = (ConnectivityManager) NetStateManager.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The state is computed before the receiver is registered, so it is valid as soon as
			// init returns.
			updateNetState();

			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			NetStateManager.context.registerReceiver(receiver, intentfilter);
			initialized = true;
		}
	}

	/**
	 * 注册Handler，当网络状态变化时，注册的Handler会收到Message类型为regType的消息
	 * @param handler 注册的Handler
	 * @param regType 发送的Message类型
	 */
	public static void registerHandler(Handler handler, int regType) {
		// Ignored before init or after release. Registering the same Handler again replaces its
		// message type.
		if (null != handlerTypes)
			handlerTypes.put(handler, Integer.valueOf(regType));
	}
	public static boolean isNetWorkConnected()
	{
	    // netState is null before init, so this reports false until the first update.
	    if (netState == NetState.CONNECTED)
	    {
	    	Logger.info("NetState", "isNetWorkConnected: true");
	        return true;
	    }
	    else
	    {
	    	Logger.info("NetState", "isNetWorkConnected: false");
	        return false;
	    }
	}

	public static boolean isNetworkAvailable() {
		return isNetWorkConnected();
	}

	public static boolean isConnected() {
		return isNetWorkConnected();
	}
	
	public static boolean isAirplaneModeOn(Context context) {
		if( null == context){
			return false;
		}
		// A null context reports false; otherwise the setting is read with 0 (off) as the default.
		return Settings.System.getInt(context.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}
	
	/**
	 * 释放资源
	 */
	public static synchronized void release() {
		// netState, proxyType and connectivityManager are not cleared and keep their last values.
		if (initialized) {
			context.unregisterReceiver(receiver);
			context = null;
			activeNetwork = null;
			lastReason = null;
			initialized = false;
			receiver = null;
			handlerTypes = null;
		}
	}

	/**
	 * 获取WAP代理IP
	 */
	private static String getProxyIp() {
		String proxyIp = null;
		try {
			// Takes the proxy column of the last preferred-APN row. No row, or any exception,
			// leaves null.
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cr = context.getContentResolver().query(uri, null, null,
					null, null);
			if (cr != null) {
				if (cr.moveToLast())
					proxyIp = cr.getString(cr.getColumnIndex("proxy"));
				Logger.info("PROXY IP", "IP = " + proxyIp);
				cr.close();
				return proxyIp;
			}
			cr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxyIp;
	}
	
	/**
	 * Recomputes both cached fields from the active NetworkInfo. Without a connected network, the
	 * type resets to UNKNOWN.
	 */
	static void updateNetState() {
		int netType;
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (null != activeNetwork && activeNetwork.isConnected()) {
			netState = NetState.CONNECTED;
			netType = activeNetwork.getType();
			switch (netType) {
			case ConnectivityManager.TYPE_MOBILE:
				int currentServerType;
				String apnName;
				String userName;
				currentServerType = PhoneStateManager.getOperatorType(context);
				apnName = activeNetwork.getExtraInfo();
				// The proxy address is fetched on every mobile update, but is only consulted when
				// the APN name matches neither expected value.
				userName = getProxyIp();
				// 运营商类型，取值见PhoneStateManager.getOperatorType
				switch (currentServerType) {
				case 0:
					proxyType = NetworkType.OTHER_NETWORKS;
					break;
				case 1:
					if ("cmnet".equals(apnName)) {
						proxyType = NetworkType.MOBILE_NET;
					} else if ("cmwap".equals(apnName)) {
						proxyType = NetworkType.MOBILE_WAP;
					}else{
						if(!"10.0.0.172".equals(userName))
							proxyType = NetworkType.MOBILE_NET;
						else
							proxyType = NetworkType.MOBILE_WAP;
					}
					break;
				case 2:
					if ("3gnet".equals(apnName)) {
						proxyType = NetworkType.MOBILE_NET;
					} else if ("3gwap".equals(apnName)) {
						proxyType = NetworkType.MOBILE_WAP;
					}else{
						if(!"10.0.0.172".equals(userName))
							proxyType = NetworkType.MOBILE_NET;
						else
							proxyType = NetworkType.MOBILE_WAP;
					}
					break;
				case 3:
					// isWapProxy relies on PhoneStateManager's static context. Without an
					// instance, its query fails inside its own try, and this chooses MOBILE_NET.
					if(PhoneStateManager.isWapProxy()) {
						proxyType = NetworkType.MOBILE_WAP;
					} else {
						proxyType = NetworkType.MOBILE_NET;
					}
					break;
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				proxyType = NetworkType.WIFI;
				break;
			default:
				proxyType = NetworkType.UNKNOWN;
			}
		} else {
			netState = NetState.NOT_CONNECTED;
			proxyType = NetworkType.UNKNOWN;
		}
		Logger.debug("NetState", "Proxy Type：" + proxyType);

	}


}
