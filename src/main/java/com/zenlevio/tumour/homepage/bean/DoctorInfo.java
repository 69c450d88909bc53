/*
 * Holds one doctor's profile and turns it into a ContentValues row whose keys are the table's
 * column names, ready for an insert or an update. Setters fill the fields one at a time and
 * buildContentValues reads them all at once, so call it after every setter the row needs: an unset
 * string goes in as null and an unset flag goes in as 0.
 */
package com.zenlevio.tumour.homepage.bean;

import android.content.ContentValues;

/**
 * A famous doctor of the home page, as mingyi_table holds it.
 */
public class DoctorInfo {

    private String doctorId;
    private String name;
    private String avatar;
    private String hospital;
    private String title;
    /**
     * Neither flag has a getter, so the two flags leave the object only through
     * buildContentValues.
     */
    private boolean consultation;
    private boolean opknife;
    private String skillDesc;

    /**
     * consultation and opknife are stored as 1 or 0.
     */
    public ContentValues buildContentValues() {
        // Each call returns a new object, so setter calls made later do not change a row that was
        // already built.
        ContentValues values = new ContentValues();
        // The column key is "doctorid" with a lower-case d, unlike the field name, so queries must
        // use that spelling.
        values.put("doctorid", doctorId);
        values.put("name", name);
        values.put("avatar", avatar);
        values.put("hospital", hospital);
        values.put("title", title);
        values.put("consultation", consultation ? 1 : 0);
        values.put("opknife", opknife ? 1 : 0);
        values.put("skillDesc", skillDesc);
        return values;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConsultation(boolean consultation) {
        this.consultation = consultation;
    }

    public void setOpknife(boolean opknife) {
        this.opknife = opknife;
    }

    public void setSkillDesc(String skillDesc) {
        this.skillDesc = skillDesc;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHospital() {
        return hospital;
    }

    public String getTitle() {
        return title;
    }

    public String getSkillDesc() {
        return skillDesc;
    }
}
