/*
 * Reads one conversation from a cursor row: setCursor copies eight columns by name and the getters
 * return the copies. The cursor must sit on a row that has every named column, since a missing one
 * gives index -1 to the cursor's getters.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

import android.database.Cursor;

/**
 * A conversation as a row of ConversationSqlManager.getConversationCursor2 holds it: the im_thread
 * session with the name and head image flag of its contact or group.
 */
public class Conversation {
	private String sessionId;
	private String username;
	private long dateTime;
	private String content;
	private int msgType;
	private int unreadCount;
	private int sendStatus;
	private int headImgFlag;

	public void setCursor(Cursor cursor) {
		// Column text fills content and column type fills msgType; every other column has its
		// field's name.
		sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
		username = cursor.getString(cursor.getColumnIndex("username"));
		dateTime = cursor.getLong(cursor.getColumnIndex("dateTime"));
		content = cursor.getString(cursor.getColumnIndex("text"));
		msgType = cursor.getInt(cursor.getColumnIndex("type"));
		unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
		sendStatus = cursor.getInt(cursor.getColumnIndex("sendStatus"));
		headImgFlag = cursor.getInt(cursor.getColumnIndex("headImgFlag"));
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Replaces the name read from the cursor; the other fields change only through another
	 * setCursor call.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Milliseconds of the last message.
	 */
	public long getDateTime() {
		return dateTime;
	}

	/**
	 * The text of the last message.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * The ECMessage.Type ordinal of the last message (1000 for a notice).
	 */
	public int getMsgType() {
		return msgType;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * The ECMessage.MessageStatus ordinal of the last message.
	 */
	public int getSendStatus() {
		return sendStatus;
	}

	public int getHeadImgFlag() {
		return headImgFlag;
	}
}
