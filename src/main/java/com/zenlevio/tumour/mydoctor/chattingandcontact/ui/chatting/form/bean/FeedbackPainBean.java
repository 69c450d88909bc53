/*
 * Carries one pain-feedback form: level, body area, medication name, dosage and measure as
 * strings, plus an int form number. It is filled from the "pain" JSON object by the parser and
 * then read through getters.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.bean;

import java.io.Serializable;

public class FeedbackPainBean implements Serializable {

	private String painLevel;
	private String painArea;
	/**药物名称*/
	private String medicationName;
	/**剂量*/
	private String medicationDosage;
	/**措施*/
	private String medicationGoid;
	/**
	 * Form sequence number taken from "fn"; 0 when that key is absent.
	 */
	private int formNum;
	/**
	 * Free text with its own getter and setter; the pain parser never sets it, so it stays null
	 * after parsing.
	 */
	private String content;
	
	public int getFormNum() {
		return formNum;
	}
	public void setFormNum(int formNum) {
		this.formNum = formNum;
	}
	public String getPainLevel() {
		return painLevel;
	}
	public void setPainLevel(String painLevel) {
		this.painLevel = painLevel;
	}
	public String getPainArea() {
		return painArea;
	}
	public void setPainArea(String painArea) {
		this.painArea = painArea;
	}
	public String getMedicationName() {
		return medicationName;
	}
	public void setMedicationName(String medicationName) {
		this.medicationName = medicationName;
	}
	public String getMedicationDosage() {
		return medicationDosage;
	}
	public void setMedicationDosage(String medicationDosage) {
		this.medicationDosage = medicationDosage;
	}
	public String getMedicationGoid() {
		return medicationGoid;
	}
	public void setMedicationGoid(String medicationGoid) {
		this.medicationGoid = medicationGoid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
