/*
 * String fields that Gson fills from a reply by matching names. It is Serializable so
 * QunairePatientActivity can pass it as an extra.
 */
package com.zenlevio.tumour.personalcenter.questionnaire.bean;

import java.io.Serializable;

/**
 * A questionnaire sent in a chat: the survey, the reply it asks for, and whether it is filled.
 */
public class QuestionnaireInfo implements Serializable {
	private String surveyId;
	private String replyId;
	/**
	 * QunairePatientActivity shows "1" as filled and any other value as unfilled.
	 */
	private String surveyStatus;
	private String surveyName;
	/** When the filled reply was sent, in milliseconds. */
	private String sendTime;

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getSurveyStatus() {
		return surveyStatus;
	}

	public void setSurveyStatus(String surveyStatus) {
		this.surveyStatus = surveyStatus;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
