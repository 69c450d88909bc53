/*
 * Holds one medical case file (its id, hospital, description, images and case date) and passes it
 * between components as a Parcelable. RecordCaseAdapter reads casedate, description and imageList
 * to draw a row. Only the five fields written in writeToParcel survive parcelling, and the private
 * constructor reads them back in the same order.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例文件
 */
public class RecordCase implements Parcelable {

	private String caseId;
	private String hospital;
	private String description;// 备注
	private ArrayList<ViewImageInfo> imageList;
	private String casedate;// 病例日期
	// the markers of the older condition editor (IllnessRecordsEdit); not parcelled
	private ArrayList<com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag> flagsList;

	/**
	 * Starts with an empty image list so a newly built case never returns null from getImageList;
	 * a parcelled copy can still hold null if null was written.
	 */
	public RecordCase() {
		super();
		imageList=new ArrayList<ViewImageInfo>();
	}

	
	public ArrayList<ViewImageInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<? extends ViewImageInfo> imageList) {
		// The argument must be an ArrayList or null, or the cast throws ClassCastException; the
		// list is kept by reference, not copied.
		this.imageList = (ArrayList<ViewImageInfo>) imageList;
	}

	public ArrayList<com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag> getFlagsList() {
		return flagsList;
	}

	public void setFlagsList(ArrayList<com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag> flagsList) {
		this.flagsList = flagsList;
	}

	// the older list (MedicalRecordsActivity) sets the kind of case; not parcelled
	private com.zenlevio.tumour.health.CaseType caseType;

	public void setCaseType(com.zenlevio.tumour.health.CaseType caseType) {
		this.caseType = caseType;
	}

	/**
	 * getId and setId read and write caseId, which is the first value parcelled.
	 */
	public String getId() {
		return caseId;
	}

	public void setId(String id) {
		this.caseId = id;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getCasedate() {
		return casedate;
	}


	public void setCasedate(String casedate) {
		this.casedate = casedate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caseId);
		dest.writeString(hospital);
		dest.writeString(description);
		// The image list travels as one Serializable, so each ViewImageInfo in it must be
		// serializable for the write to succeed.
		dest.writeSerializable(imageList);
		dest.writeString(casedate);
	}

	public static final Parcelable.Creator<RecordCase> CREATOR = new Parcelable.Creator<RecordCase>() {

		@Override
		public RecordCase createFromParcel(Parcel source) {

			return new RecordCase(source);
		}

		@Override
		public RecordCase[] newArray(int size) {
			return new RecordCase[size];

		}

	};

	private RecordCase(Parcel in) {
		this.caseId=in.readString();
		this.hospital=in.readString();
		this.description=in.readString();
		this.imageList=(ArrayList<ViewImageInfo>) in.readSerializable();
		this.casedate=in.readString();
	}
}
