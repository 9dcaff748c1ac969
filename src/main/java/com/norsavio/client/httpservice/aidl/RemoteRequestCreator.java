/*
 * Rebuilds a RemoteRequest from a Parcel by reading the url string and then the params Bundle, the
 * order RemoteRequest.writeToParcel uses; the Creator methods delegate to public helpers.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator implements
		Parcelable.Creator {
	public RemoteRequest createFromParcel(Parcel in) {
		return createRemoteRequest(in);
	}

	public RemoteRequest[] newArray(int size) {
		return newRemoteRequestArray(size);
	}

	public RemoteRequest createRemoteRequest(Parcel in) {
		// Uses the no-argument constructor and assigns the protected fields directly, which works
		// because this class is in the same package.
		RemoteRequest remoteRequest = new RemoteRequest();
		remoteRequest.url = in.readString();
		remoteRequest.params = in.readBundle();
		return remoteRequest;
	}

	public RemoteRequest[] newRemoteRequestArray(int size) {
		return new RemoteRequest[size];
	}
}
