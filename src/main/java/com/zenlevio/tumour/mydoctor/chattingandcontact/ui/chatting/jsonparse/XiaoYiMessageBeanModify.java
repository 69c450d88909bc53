/*
 * Adds a settable message id to XiaoYiMessageBean, with a plain getter and setter and nothing
 * else.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse;

import com.example.camerademo.modify.XiaoYiMessageBean;

/**
 * A graphic message with a read report (form 300): the form-40 message and the id to report it by.
 */
public class XiaoYiMessageBeanModify extends XiaoYiMessageBean {
	private String msgId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
