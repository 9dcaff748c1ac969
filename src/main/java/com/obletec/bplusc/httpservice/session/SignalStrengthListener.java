/*
 * Treats a reported strength of 7 or less as weak: 7 sets ErrorMessages.weakSignal and 8 clears
 * it. While the cached proxy type is WIFI, the flag is left unchanged.
 */
package com.obletec.bplusc.httpservice.session;

import android.telephony.PhoneStateListener;

import com.obletec.bplusc.util.ErrorMessages;

class SignalStrengthListener extends PhoneStateListener {

	final PhoneStateManager phoneState;

	SignalStrengthListener(PhoneStateManager phoneState) {
		super();
		this.phoneState = phoneState;
	}

	@Override
	public void onSignalStrengthChanged(int signalStrength) {
		super.onSignalStrengthChanged(signalStrength);
		if (NetStateManager.getProxyType() != NetworkType.WIFI) {
			if (signalStrength <= 7) {
				ErrorMessages.weakSignal = true;
			} else {
				ErrorMessages.weakSignal = false;
			}
		}

	}
}
