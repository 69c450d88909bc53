/*
 * Holds one arrangement as plain mutable fields behind getters and setters, and is Serializable so
 * it can be passed wherever Java serialization is used. The state is kept twice, as a numeric id
 * and as a display name, and the id can be set either from an int or from a string.
 */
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
	/**
	 * Zero when a string state was given as empty; otherwise the parsed or directly set number.
	 */
	private int stateId;
	private String periodTime;
	private String patientsName;
	private String patientsId;
	private String stateName;
	private String userId;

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

	/** The state as the older history's reply writes it ("" is none). */
	public void setStateId(String stateId) {
		// A string such as "3" gives 3. A non-numeric string throws NumberFormatException, and
		// null throws NullPointerException before the empty check can run.
		this.stateId = stateId.isEmpty() ? 0 : Integer.parseInt(stateId);
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
