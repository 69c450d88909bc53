/*
 * Stores each group notice pushed by the IM SDK as an unread row of system_notice, then hands it
 * to an optional listener. Notices from every group share one session row, which is looked up by
 * SYSTEM_SESSION and created on the first notice.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group;

import android.content.ContentValues;

import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ConversationSqlManager;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Keeps the IM cloud's group notices in system_notice, under the one system session; its triggers
 * keep that session's row.
 */
public class GroupNoticeHelper {

	public static final String SYSTEM_SESSION = "ec_group@yuntongxun.com";

	public interface OnPushGroupNoticeMessageListener {
		void onPushGroupNoticeMessage(NoticeSystemMessage noticeSystemMessage);
	}

	/**
	 * Builds the notice, finds or makes the session, and inserts the row before it calls the
	 * listener, so a listener that reads system_notice already sees the new notice. With a null
	 * listener the notice is only stored.
	 */
	public static void handleGroupNoticeMessage(ECGroupNoticeMessage msg, OnPushGroupNoticeMessageListener listener) {
		NoticeSystemMessage notice = new NoticeSystemMessage(msg.getGroupId(), msg.getContent(), msg.getDateCreated());
		long sid = ConversationSqlManager.querySessionIdForBySessionId(SYSTEM_SESSION);
		// 0 means there is no session row yet. An empty ECMessage of type NONE with the system id
		// is inserted, and its returned id becomes the sid.
		if (sid == 0) {
			ECMessage session = ECMessage.createECMessage(ECMessage.Type.NONE);
			session.setSessionId(SYSTEM_SESSION);
			sid = ConversationSqlManager.insertSessionRecord(session);
		}
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("groupId", notice.getGroupId());
		values.put("declared", notice.getContent());
		values.put("dateCreated", notice.getDateCreated());
		values.put("isRead", 0);
		ConversationSqlManager.getInstance().sqliteDB().insert("system_notice", null, values);
		if (listener != null) {
			listener.onPushGroupNoticeMessage(notice);
		}
	}

	/**
	 * The text a conversation row shows for the system session: its last notice's content, kept
	 * as the session's text.
	 */
	public static CharSequence getNoticeContent(String content) {
		// A null content gives empty text; any other content comes back unchanged.
		return content == null ? "" : content;
	}
}
