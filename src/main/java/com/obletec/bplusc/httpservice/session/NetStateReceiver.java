/*
 * Handles connectivity broadcasts registered by NetStateManager.init. It refreshes the manager's
 * cached state and stores the broadcast's reason. It then sends each registered Handler a message
 * of the type that Handler registered. When LocalMainActivity has no instance, it also sends a
 * further broadcast.
 */
package com.obletec.bplusc.httpservice.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.util.Logger;

import java.util.Iterator;

/**
 * 接收网络变化的广播的接收器，当网络变化时，会收到广播通知
 * 
 * @see NetStateManager
 */
class NetStateReceiver extends BroadcastReceiver {

	/**
	 * 接收广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo;
		// Broadcasts with another action, or arriving while not initialized, are only logged.
		if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| !NetStateManager.initialized) {
			Logger.error("NetState", (new StringBuilder())
					.append("onReceived() called with ").append(
							NetStateManager.netState.toString()).append(" and ")
					.append(intent).toString());
			return;
		}
		// 如果网络状态改变，通知所有的Handler
		ConnectivityManager conn = (ConnectivityManager) NetStateManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = conn.getActiveNetworkInfo();
		NetStateManager.updateNetState();
		NetStateManager.lastReason = intent
				.getStringExtra(ConnectivityManager.EXTRA_REASON);
		for (Iterator i = NetStateManager.handlerTypes.keySet().iterator(); i
				.hasNext();) {
			Handler handler = (Handler) i.next();
			// msg.obj carries the active NetworkInfo only when it is connected. Otherwise obj
			// stays null, letting handlers tell a lost connection apart.
			Message msg = Message.obtain(handler,
					((Integer) NetStateManager.handlerTypes.get(handler))
							.intValue());
			if (networkInfo != null
					&& networkInfo.getState() == android.net.NetworkInfo.State.CONNECTED)
				msg.obj = networkInfo;
			handler.sendMessage(msg);
		}
		//如果LocalMainActivity没有实例，发送离线下载广播
		if(LocalMainActivity.getInstance()==null){
			Intent downloadIntent=new Intent("OFFLINE_DOWNLOAD_BROADCAST_listenlistencpxy");
			context.sendBroadcast(downloadIntent);
		}
	}

}
