/*
 * Callback that receives a result string, a BlockParcel and an extra Bundle.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Bundle;

public interface ICallBack {
	/* data 返回的 BlockParcel */
	public void onResponse(String result, BlockParcel data, Bundle extras);
}
