/*
 * A plain Serializable holder for one hospital-appointment form: every field is a string with a
 * getter and a setter and no checks, so any of them may be null.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean;

import java.io.Serializable;

/**
 * A hospital-appointment form of the chat (the "zy" object): who, the old and the new day, the
 * remark, and the id of the arrangement (reminder) it is about.
 */
public class AppointmentHospitalBean implements Serializable {

	private String userId;
	private String name;
	/**
	 * oldData and newData are kept as given; nothing here parses or compares them.
	 */
	private String oldData;
	private String newData;
	private String content;
	private String remindId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldData() {
		return oldData;
	}

	public void setOldData(String oldData) {
		this.oldData = oldData;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}
}
