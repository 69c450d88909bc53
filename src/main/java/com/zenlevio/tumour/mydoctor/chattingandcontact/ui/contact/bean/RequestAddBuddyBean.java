/*
 * Carries one incoming friend request between screens and into the local table. The Parcel
 * constructor and writeToParcel move the ten request fields through an Intent or Bundle.
 * buildContentValues maps the same fields onto table columns. The two list-state flags travel
 * neither way, so they live only on this instance. Nothing checks the setters, so null strings go
 * into the parcel and the row as they are.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to be added as a friend, by its request id, as the requstaddbuddy table holds it.
 */
public class RequestAddBuddyBean implements Parcelable {

    /**
     * Holds the request id; buildContentValues writes it to request_id.
     */
    private String contactid;
    private String nickname;
    private int type;
    private String picURL;
    private String phone;
    private String userId;
    private String doctorNum;
    private String hospitalName;
    private String titlenName;
    private String departmentName;
    // the request list's state of the row: handled, and whether it was accepted (not stored)
    private boolean needShowBtn;
    private boolean textViewState;

    public RequestAddBuddyBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and type is the only int
     * among them. Adding, dropping or moving a field on one side but not the other shifts every
     * later read. needShowBtn and textViewState are never read here, so a rebuilt copy has both
     * false.
     */
    private RequestAddBuddyBean(Parcel in) {
        contactid = in.readString();
        nickname = in.readString();
        type = in.readInt();
        picURL = in.readString();
        phone = in.readString();
        userId = in.readString();
        doctorNum = in.readString();
        hospitalName = in.readString();
        titlenName = in.readString();
        departmentName = in.readString();
    }

    /**
     * Lets Parcel and Intent rebuild beans and arrays of them; the framework finds it only as a
     * public static field named CREATOR.
     */
    public static final Creator<RequestAddBuddyBean> CREATOR = new Creator<RequestAddBuddyBean>() {
        @Override
        public RequestAddBuddyBean createFromParcel(Parcel in) {
            return new RequestAddBuddyBean(in);
        }

        @Override
        public RequestAddBuddyBean[] newArray(int size) {
            return new RequestAddBuddyBean[size];
        }
    };

    /**
     * Writes the ten fields in the fixed order that the private constructor reads them back; flags
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactid);
        dest.writeString(nickname);
        dest.writeInt(type);
        dest.writeString(picURL);
        dest.writeString(phone);
        dest.writeString(userId);
        dest.writeString(doctorNum);
        dest.writeString(hospitalName);
        dest.writeString(titlenName);
        dest.writeString(departmentName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps each field to its column; nickname goes to requestname and picURL to picurl. A field
     * never set is put as null, so an update built from these values sets that column to NULL.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("request_id", contactid);
        values.put("requestname", nickname);
        values.put("type", type);
        values.put("picurl", picURL);
        values.put("phone", phone);
        values.put("userid", userId);
        values.put("doctorNum", doctorNum);
        values.put("hospitalName", hospitalName);
        values.put("titlenName", titlenName);
        values.put("departmentName", departmentName);
        return values;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDoctorNum(String doctorNum) {
        this.doctorNum = doctorNum;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setTitlenName(String titlenName) {
        this.titlenName = titlenName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicURL() {
        return picURL;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isNeedShowBtn() {
        return needShowBtn;
    }

    public void setNeedShowBtn(boolean needShowBtn) {
        this.needShowBtn = needShowBtn;
    }

    public boolean isTextViewState() {
        return textViewState;
    }

    public void setTextViewState(boolean textViewState) {
        this.textViewState = textViewState;
    }
}
