package com.zenlevio.tumour.personalcenter.hospitalarrange.bean;

import java.io.Serializable;

/**
 * A hospital arrangement from the doctor: when, what, by whom, and the id of its reminder.
 */
public class HospitalArrangeBean implements Serializable {
	private String remindId;
	private String date;
	private String content;
	private String doctorName;
	private int stateId;
	private String periodTime;
	private String patientsName;
	private String patientsId;

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(String periodTime) {
		this.periodTime = periodTime;
	}

	public void setPatientsName(String patientsName) {
		this.patientsName = patientsName;
	}

	public void setPatientsId(String patientsId) {
		this.patientsId = patientsId;
	}
}
