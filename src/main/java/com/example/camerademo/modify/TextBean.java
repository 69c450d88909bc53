/*
 * Holds one message's id and its text, through plain getters and setters.
 */
package com.example.camerademo.modify;

/**
 * A text that a message carries with its id.
 */
public class TextBean {
	private String msgId;
	private String content;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
