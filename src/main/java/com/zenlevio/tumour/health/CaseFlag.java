package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A condition value of a case (older records generation): the flag's id, name and units and the
 * value entered; one flag is one id.
 */
public class CaseFlag implements Parcelable, Serializable {

	private String id;
	private String name;
	private String units;
	private double value;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUnits() {
		return units;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CaseFlag && id != null && id.equals(((CaseFlag) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(units);
		dest.writeDouble(value);
	}

	public static final Creator<CaseFlag> CREATOR = new Creator<CaseFlag>() {
		@Override
		public CaseFlag createFromParcel(Parcel in) {
			CaseFlag flag = new CaseFlag();
			flag.id = in.readString();
			flag.name = in.readString();
			flag.units = in.readString();
			flag.value = in.readDouble();
			return flag;
		}

		@Override
		public CaseFlag[] newArray(int size) {
			return new CaseFlag[size];
		}
	};
}
