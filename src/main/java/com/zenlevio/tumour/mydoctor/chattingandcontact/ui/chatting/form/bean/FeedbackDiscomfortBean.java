/*
 * Holds one patient's discomfort-feedback form as strings plus an int form number. The JSON parser
 * fills it from a message payload, and callers read it back through getters. Every field is null
 * (or 0 for the form number) until its setter runs, and Serializable lets instances go through
 * Java serialization.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean;

import java.io.Serializable;

public class FeedbackDiscomfortBean implements Serializable{
	/**
	 * 呕吐次数
	 */
	private String vomitingNumber;
	/**
	 * 腹泻次数
	 */
	private String diarrheaNumber;
	/**
	 * 发烧
	 */
	private String fever;
	/**
	 * 出血
	 */
	private String bleeding;
	/**
	 * 身体状况
	 */
	private String physicalCondition;
	/**
	 * 补充说明
	 */
	private String additionalDescription;
	/**
	 * Read and written only through getOtherSymptoms and setOtherSymptoms. The parser in this
	 * document stores the "zz" form key here; it never sets the additional description.
	 */
	private String OtherSymptoms;
	/**
	 * Form sequence number from the "fn" key; it stays 0 when the key is absent or not a number.
	 */
	private int formNum;

	public int getFormNum() {
		return formNum;
	}

	public void setFormNum(int formNum) {
		this.formNum = formNum;
	}

	public String getVomitingNumber() {
		return vomitingNumber;
	}
	public void setVomitingNumber(String vomitingNumber) {
		this.vomitingNumber = vomitingNumber;
	}
	public String getDiarrheaNumber() {
		return diarrheaNumber;
	}
	public void setDiarrheaNumber(String diarrheaNumber) {
		this.diarrheaNumber = diarrheaNumber;
	}
	public String getOtherSymptoms() {
		return OtherSymptoms;
	}
	public void setOtherSymptoms(String otherSymptoms) {
		OtherSymptoms = otherSymptoms;
	}
	public String getFever() {
		return fever;
	}
	public void setFever(String fever) {
		this.fever = fever;
	}
	public String getBleeding() {
		return bleeding;
	}
	public void setBleeding(String bleeding) {
		this.bleeding = bleeding;
	}
	public String getPhysicalCondition() {
		return physicalCondition;
	}
	public void setPhysicalCondition(String physicalCondition) {
		this.physicalCondition = physicalCondition;
	}
	public String getAdditionalDescription() {
		return additionalDescription;
	}
	public void setAdditionalDescription(String additionalDescription) {
		this.additionalDescription = additionalDescription;
	}
	
	

}
