/*
 * Holds the fields of one doctor's graphic message through plain getters and setters; type has a
 * setter but no getter, so code outside this class can only write it, while typeDetails is kept as
 * a separate field with its own getter.
 */
package com.example.camerademo.modify;

/**
 * A doctor's graphic message (form 40): its kind, title, time, picture and summary.
 */
public class XiaoYiMessageBean {
	private String type;
	private String typeDetails;
	private String title;
	private String messageTime;
	private String image;
	private String summary;

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDetails() {
		return typeDetails;
	}

	public void setTypeDetails(String typeDetails) {
		this.typeDetails = typeDetails;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
