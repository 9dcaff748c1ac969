/*
 * Declares one operation taking a NativeRequest together with an ICallBack for its response.
 */
package com.norsavio.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public interface NativeService {
	void sendRequest(final NativeRequest request, final ICallBack call);
}
