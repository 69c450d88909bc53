/*
 * Parcelable value object for one case entry of a record, holding id, hospital, description, date,
 * flags, images and a CaseType, so it can travel between screens in intent extras. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.zenlevio.tumour.health;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecordCase implements Parcelable{
	private String id;// 后台用于区分case的唯一字段
	private String hospital;// 就诊医院
	private String description;// 病程描述
	private String casedate;// 就诊时间
	private ArrayList<CaseFlag> flagsList;
	private ArrayList<CaseImage> imageList;
	private CaseType caseType;
	/**
	 * Only the image list and case type get defaults; flagsList stays null until set, so readers
	 * must check it.
	 */
	public RecordCase() {
		imageList = new ArrayList<CaseImage>();
		caseType = new CaseType();
	}
	public ArrayList<CaseImage> getImageList() {
		return imageList;
	}
	public void setImageList(ArrayList<CaseImage> imageList) {
		this.imageList = imageList;
	}
	public ArrayList<CaseFlag> getFlagsList() {
		return flagsList;
	}
	public void setFlagsList(ArrayList<CaseFlag> flagsList) {
		this.flagsList = flagsList;
	}
	
	
	public CaseType getCaseType() {
		return caseType;
	}
	public void setCaseType(CaseType caseType) {
		this.caseType = caseType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	@SuppressWarnings("unchecked")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(hospital);
		dest.writeString(description);
		// Both lists go through Java serialization, so their elements must be serializable or
		// writing fails.
		dest.writeSerializable(flagsList);
		dest.writeSerializable(imageList);
		dest.writeParcelable(caseType, 0);
		// casedate comes last; any new field must be added at the same position in both this
		// method and the parcel constructor.
		dest.writeString(casedate);
	}
	
	private RecordCase(Parcel in){
		id = in.readString();
		hospital = in.readString();
		description = in.readString();
		flagsList = (ArrayList<CaseFlag>) in.readSerializable();
		imageList = (ArrayList<CaseImage>) in.readSerializable();
		// CaseType's own class loader is needed so the framework can find its CREATOR when
		// unparcelling.
		caseType = in.readParcelable(CaseType.class.getClassLoader());
		casedate = in.readString();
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
}
