/*
 * Rebuilds PayRequest objects from a Parcel and allocates PayRequest arrays, as the creator held
 * in PayRequest.CREATOR.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

final class PayRequestCreator implements Parcelable.Creator {
	PayRequestCreator() {
		super();
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new PayRequest(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PayRequest[size];
	}
}
