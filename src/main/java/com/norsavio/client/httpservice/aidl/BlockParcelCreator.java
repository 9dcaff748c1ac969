/*
 * Rebuilds a BlockParcel from a Parcel by reading the string and then the Bundle, the same order
 * BlockParcel.writeToParcel uses; the two Creator methods delegate to public helpers.
 */
package com.norsavio.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockParcelCreator implements Parcelable.Creator {

	@Override
	public BlockParcel createFromParcel(Parcel in) {
		return createBlockParcel(in);
	}

	@Override
	public BlockParcel[] newArray(int size) {
		return newBlockParcelArray(size);
	}

	public BlockParcel createBlockParcel(Parcel in) {
		String content = in.readString();
		BlockParcel blockParcel = new BlockParcel(content);
		// Must follow readString, because a Parcel is read sequentially in the order it was
		// written.
		blockParcel.extras = in.readBundle();
		return blockParcel;
	}

	public BlockParcel[] newBlockParcelArray(int size) {
		return new BlockParcel[size];
	}
}
