/*
 * Moves one group member between its setters and a group_members row. buildContentValues is the
 * only logic, and no getter or setter checks its value.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean;

import android.content.ContentValues;

/**
 * A doctor in a work group, as the group_members table holds it; belong is the group's id.
 */
public class GroupMembersBean {

    /**
     * Written to group_id, so every member row names its group.
     */
    private String belong;
    private String voipAccount;
    private String displayName;
    private String headImage;
    private String tel;
    private String doctorId;

    /**
     * Two fields go under other names: belong goes to group_id and displayName to doctorName. The
     * voipAccount and headImage columns are lower-cased, and a field never set is put as null.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("group_id", belong);
        values.put("voipaccount", voipAccount);
        values.put("doctorName", displayName);
        values.put("headimage", headImage);
        values.put("tel", tel);
        values.put("doctorid", doctorId);
        return values;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
