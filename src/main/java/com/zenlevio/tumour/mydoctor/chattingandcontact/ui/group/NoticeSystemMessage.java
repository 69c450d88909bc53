/*
 * Holds one notice's group id, text and creation time as the SDK gave them. All three are final,
 * and dateCreated stays a string, as it is stored.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group;

/**
 * A group notice as it is kept in system_notice.
 */
public class NoticeSystemMessage {
	private final String groupId;
	private final String content;
	private final String dateCreated;

	public NoticeSystemMessage(String groupId, String content, String dateCreated) {
		this.groupId = groupId;
		this.content = content;
		this.dateCreated = dateCreated;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getContent() {
		return content;
	}

	public String getDateCreated() {
		return dateCreated;
	}
}
