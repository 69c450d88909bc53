/*
 * Holds a read-only question; there are no setters in this class.
 */
package com.zenlevio.tumour.article;

/**
 * A question a user asked (StartQuestionActivity), as the question list gives it: title and content.
 */
public class Question {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
