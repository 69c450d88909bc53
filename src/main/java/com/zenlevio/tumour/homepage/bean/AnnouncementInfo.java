/*
 * Built with setters and written to the notice table through buildContentValues, whose keys are
 * the lower-case column names. Only content and orderTime can be read back from an instance.
 */
package com.zenlevio.tumour.homepage.bean;

import android.content.ContentValues;

/**
 * A home page notice of a patient's appointment with a doctor, as notice_table holds it.
 */
public class AnnouncementInfo {

    private String patientName;
    private String doctorName;
    private String appointmentType;
    private String content;
    /**
     * Kept as a long and written unchanged into ordertime.
     */
    private long orderTime;

    /**
     * Fields never set go in as null, or 0 for orderTime.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("patientname", patientName);
        values.put("doctorname", doctorName);
        values.put("appointmenttype", appointmentType);
        values.put("content", content);
        values.put("ordertime", orderTime);
        return values;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getContent() {
        return content;
    }

    public long getOrderTime() {
        return orderTime;
    }
}
