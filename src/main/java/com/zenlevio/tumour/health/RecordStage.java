package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stage of the illness (older records generation): its id and name, as the record keeps them.
 */
public class RecordStage implements Parcelable {

	private String id;
	private String name;

	public RecordStage(String id, String name) {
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

	public static final Creator<RecordStage> CREATOR = new Creator<RecordStage>() {
		@Override
		public RecordStage createFromParcel(Parcel in) {
			return new RecordStage(in.readString(), in.readString());
		}

		@Override
		public RecordStage[] newArray(int size) {
			return new RecordStage[size];
		}
	};
}
