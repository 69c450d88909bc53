/*
 * Carries a condition record (a case id, a list of condition flags and a follow-up date) between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor, reached
 * through CREATOR, must keep the same field order: caseId, flagsList, casedate.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;

import java.util.ArrayList;

/**
 * 病历
 */
public class IllnessRecords implements Parcelable{

	private String caseId;// 标记用户id+病历id
	private ArrayList<CaseFlag> flagsList;// 病情标签
	private String casedate;// 随访日期

	public IllnessRecords() {
		super();
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCasedate() {
		return casedate;
	}

	public void setCasedate(String casedate) {
		this.casedate = casedate;
	}

	public ArrayList<CaseFlag> getFlagsList() {
		return flagsList;
	}

	public void setFlagsList(ArrayList<CaseFlag> flags) {
		this.flagsList = flags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caseId);
		// The flag list travels as one Serializable, so every CaseFlag in it must be serializable
		// or the write throws; null is written and read back as null.
		dest.writeSerializable(flagsList);
		dest.writeString(casedate);

	}
	
	public static final Parcelable.Creator<IllnessRecords> CREATOR= new Parcelable.Creator<IllnessRecords>() {

		@Override
		public IllnessRecords createFromParcel(Parcel source) {
			return new IllnessRecords(source);
		}

		@Override
		public IllnessRecords[] newArray(int size) {
			return new IllnessRecords[size];
		}

	};
	
	private IllnessRecords(Parcel in){
		this.caseId=in.readString();
		// Unchecked cast that relies on writeToParcel having written an ArrayList or null at this
		// position.
		this.flagsList=(ArrayList<CaseFlag>)in.readSerializable();
		this.casedate=in.readString();
	}
}
