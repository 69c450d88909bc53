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

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
}
