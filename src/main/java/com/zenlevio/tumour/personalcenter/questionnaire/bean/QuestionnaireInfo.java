package com.zenlevio.tumour.personalcenter.questionnaire.bean;

import java.io.Serializable;

/**
 * A questionnaire sent in a chat: the survey, the reply it asks for, and whether it is filled.
 */
public class QuestionnaireInfo implements Serializable {
	private String surveyId;
	private String replyId;
	private String surveyStatus;

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setSurveyStatus(String surveyStatus) {
		this.surveyStatus = surveyStatus;
	}
}
