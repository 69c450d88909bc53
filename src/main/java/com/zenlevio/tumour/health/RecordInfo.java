/*
 * Carries the patient record between screens as a Parcelable. writeToParcel and CREATOR handle the
 * same nine fields in the same order; a change to one must be mirrored in the other, or later
 * fields are read from the wrong slots. id has no setter, so only a Parcel gives a record its id,
 * and an instance made with new keeps a null id.
 */
package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient record (older records generation): name, sex (-1 not entered, 0 female, else male),
 * birth, tumour type and stage (id and name each) and a description.
 */
public class RecordInfo implements Parcelable {

	private String id;
	private String name;
	/**
	 * Starts at -1, so a new record shows sex as not entered until setSex is called.
	 */
	private int sex = -1;
	private String birth;
	private String tumourType;
	private String cancerTypeName;
	private String stageId;
	private String stageName;
	private String description;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getTumourType() {
		return tumourType;
	}

	public void setTumourType(String tumourType) {
		this.tumourType = tumourType;
	}

	public String getCancerTypeName() {
		return cancerTypeName;
	}

	public void setCancerTypeName(String cancerTypeName) {
		this.cancerTypeName = cancerTypeName;
	}

	public String getStageId() {
		return stageId;
	}

	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		// sex is the only int in the parcel and is read back with readInt at the same position.
		dest.writeInt(sex);
		dest.writeString(birth);
		dest.writeString(tumourType);
		dest.writeString(cancerTypeName);
		dest.writeString(stageId);
		dest.writeString(stageName);
		dest.writeString(description);
	}

	public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
		@Override
		public RecordInfo createFromParcel(Parcel in) {
			// Built through the default constructor; its -1 sex is then overwritten by the
			// parcelled value.
			RecordInfo info = new RecordInfo();
			info.id = in.readString();
			info.name = in.readString();
			info.sex = in.readInt();
			info.birth = in.readString();
			info.tumourType = in.readString();
			info.cancerTypeName = in.readString();
			info.stageId = in.readString();
			info.stageName = in.readString();
			info.description = in.readString();
			return info;
		}

		@Override
		public RecordInfo[] newArray(int size) {
			return new RecordInfo[size];
		}
	};
}
