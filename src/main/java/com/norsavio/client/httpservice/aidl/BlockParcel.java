/*
 * Carries a string and an optional Bundle across Binder; writeToParcel writes content then extras,
 * and BlockParcelCreator reads them back in that order.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obletec.bplusc.util.Logger;

public class BlockParcel implements Parcelable {
	protected String content = null;

	public String getContent() {
		return content;
	}

	public Bundle extras;

	@Override
	public int describeContents() {
		return 0;
	}

	public BlockParcel() {
	}

	public BlockParcel(String content) {
		this.content = content;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(content);
		out.writeBundle(extras);
		Logger.d("", "writeToParcel");
	}

	/**
	 * Declared with the raw Creator type, so callers such as IRemoteCallBack.Stub must cast the
	 * result of createFromParcel to BlockParcel.
	 */
	public static final Parcelable.Creator CREATOR = new BlockParcelCreator();
}
