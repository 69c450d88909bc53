/*
 * A Parcelable id and name pair. writeToParcel writes id then name, and CREATOR reads them in that
 * order into a blank instance. RecordStage and TumourType rely on this layout with their own
 * CREATOR, so the order must stay id then name.
 */
package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of a case (older records generation), as the server lists them.
 */
public class CaseType implements Parcelable {

	private String id;
	private String name;

	public CaseType() {
	}

	public CaseType(String id, String name) {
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

	public static final Creator<CaseType> CREATOR = new Creator<CaseType>() {
		@Override
		public CaseType createFromParcel(Parcel in) {
			CaseType type = new CaseType();
			type.id = in.readString();
			type.name = in.readString();
			return type;
		}

		@Override
		public CaseType[] newArray(int size) {
			return new CaseType[size];
		}
	};
}
