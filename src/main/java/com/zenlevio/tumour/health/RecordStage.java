/*
 * Reuses CaseType's parcel layout, id then name, but rebuilds through its own CREATOR, so a
 * parcelled stage comes back as a RecordStage.
 */
package com.zenlevio.tumour.health;

import android.os.Parcel;

/**
 * A stage of the illness (older records generation): its id and name, as the record keeps them, carried
 * in a Parcel as a RecordStage (the picker's result is read back as one).
 */
public class RecordStage extends CaseType {

	public RecordStage(String id, String name) {
		super(id, name);
	}

	public static final Creator<RecordStage> CREATOR = new Creator<RecordStage>() {
		@Override
		public RecordStage createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, so the first string read is the id.
			return new RecordStage(in.readString(), in.readString());
		}

		@Override
		public RecordStage[] newArray(int size) {
			return new RecordStage[size];
		}
	};
}
