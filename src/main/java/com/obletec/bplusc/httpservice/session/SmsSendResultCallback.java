/*
 * Reports send results to the PhoneStateManager passed in by sendVerificationSms. The override c
 * sets that manager's smsSendSuccess to true and d sets it to false; both log the destination
 * address.
 */
package com.obletec.bplusc.httpservice.session;

import android.content.Context;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

import com.obletec.bplusc.util.Logger;

class SmsSendResultCallback extends SmsSendCallback {

	final PhoneStateManager phoneState;

	SmsSendResultCallback(PhoneStateManager phoneState, Context context) {
	    super(context);
		this.phoneState = phoneState;
	}

	@Override
	public void c(String address, String text) {
		Logger.debug("LoginModel", "send message Success," + "info, to :"
				+ address);
		phoneState.smsSendSuccess = true;
	}

	@Override
	public void d(String address, String text) {
		Logger.debug("LoginModel", "send message Failure," + "info, to :" + address);
		phoneState.smsSendSuccess = false;
	}
}
