/*
 * Pairs a URL string with a Bundle of parameters for submitRequest; writeToParcel writes url then
 * params, and RemoteRequestCreator reads them back in that order.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RemoteRequest implements Parcelable {
	protected String url = null;
	protected Bundle params = null;

	public String getUrl() {
		return url;
	}

	public Bundle getParams() {
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public RemoteRequest() {
	}

	public RemoteRequest(String url, Bundle params) {
		this.url = url;
		this.params = params;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeBundle(params);
	}

	public static final Parcelable.Creator CREATOR = new RemoteRequestCreator();
}
