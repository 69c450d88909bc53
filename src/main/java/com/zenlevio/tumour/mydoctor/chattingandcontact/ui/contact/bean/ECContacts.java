package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact (a doctor, or a patient) by the voip account it chats under, as the contacts and
 * doctorContacts tables hold it.
 */
public class ECContacts implements Parcelable {

    private int id;
    private String contactid;
    private String nickname;
    private int type;
    private String headurl;
    private String phone;
    private String doctorid;
    private String hospitalName;
    private String departmentName;
    private String titlenName;
    private String workTime;
    private String goodAtField;
    private String doctorNum;
    private String userId;
    private String deleteFlag;

    public ECContacts(String contactid) {
        this.contactid = contactid;
    }

    private ECContacts(Parcel in) {
        id = in.readInt();
        contactid = in.readString();
        nickname = in.readString();
        type = in.readInt();
        headurl = in.readString();
        phone = in.readString();
        doctorid = in.readString();
        hospitalName = in.readString();
        departmentName = in.readString();
        titlenName = in.readString();
        workTime = in.readString();
        goodAtField = in.readString();
        doctorNum = in.readString();
        userId = in.readString();
        deleteFlag = in.readString();
    }

    public static final Creator<ECContacts> CREATOR = new Creator<ECContacts>() {
        @Override
        public ECContacts createFromParcel(Parcel in) {
            return new ECContacts(in);
        }

        @Override
        public ECContacts[] newArray(int size) {
            return new ECContacts[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(contactid);
        dest.writeString(nickname);
        dest.writeInt(type);
        dest.writeString(headurl);
        dest.writeString(phone);
        dest.writeString(doctorid);
        dest.writeString(hospitalName);
        dest.writeString(departmentName);
        dest.writeString(titlenName);
        dest.writeString(workTime);
        dest.writeString(goodAtField);
        dest.writeString(doctorNum);
        dest.writeString(userId);
        dest.writeString(deleteFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields left null are not put, so an update keeps what the row already holds in those
     * columns.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactid);
        values.put("type", type);
        putIfSet(values, "username", nickname);
        putIfSet(values, "headurl", headurl);
        putIfSet(values, "phone", phone);
        putIfSet(values, "doctorId", doctorid);
        putIfSet(values, "hospitalName", hospitalName);
        putIfSet(values, "departmentName", departmentName);
        putIfSet(values, "titlenName", titlenName);
        putIfSet(values, "workTime", workTime);
        putIfSet(values, "goodAtField", goodAtField);
        putIfSet(values, "doctorNum", doctorNum);
        putIfSet(values, "userid", userId);
        putIfSet(values, "deleteflag", deleteFlag);
        return values;
    }

    private static void putIfSet(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactid() {
        return contactid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getTitlenName() {
        return titlenName;
    }

    public void setTitlenName(String titlenName) {
        this.titlenName = titlenName;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public void setGoodAtField(String goodAtField) {
        this.goodAtField = goodAtField;
    }

    public void setDoctorNum(String doctorNum) {
        this.doctorNum = doctorNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
