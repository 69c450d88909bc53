/*
 * Parcels like CaseType, id then name, but its own CREATOR returns a TumourType.
 */
package com.zenlevio.tumour.health;

import android.os.Parcel;

/**
 * A kind of tumour (older records generation): its id and name, as the record keeps them, carried
 * in a Parcel as a TumourType (the picker's result is read back as one).
 */
public class TumourType extends CaseType {

	public TumourType(String id, String name) {
		super(id, name);
	}

	public static final Creator<TumourType> CREATOR = new Creator<TumourType>() {
		@Override
		public TumourType createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString is the id, which
			// matches CaseType's write order.
			return new TumourType(in.readString(), in.readString());
		}

		@Override
		public TumourType[] newArray(int size) {
			return new TumourType[size];
		}
	};
}
