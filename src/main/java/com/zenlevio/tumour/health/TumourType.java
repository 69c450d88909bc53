package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of tumour (older records generation): its id and name, as the record keeps them.
 */
public class TumourType implements Parcelable {

	private String id;
	private String name;

	public TumourType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Creator<TumourType> CREATOR = new Creator<TumourType>() {
		@Override
		public TumourType createFromParcel(Parcel in) {
			return new TumourType(in.readString(), in.readString());
		}

		@Override
		public TumourType[] newArray(int size) {
			return new TumourType[size];
		}
	};
}
