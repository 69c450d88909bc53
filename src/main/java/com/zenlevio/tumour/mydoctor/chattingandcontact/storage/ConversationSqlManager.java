/*
 * Stores one im_thread row per session and user and reads them for the conversation list. Messages
 * arrive through insertSessionRecord (the first time) or updateSessionRecord, keyed by the id that
 * querySessionIdForBySessionId finds. Every row is scoped by the current user's saved id, so users
 * on one device never see each other's threads.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.IMChattingHelper;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * The im_thread rows, one per session (a contact's voip account or a group id) and logged-in user.
 * A row holds only the keys; the triggers on im_message keep its counters and last message.
 */
public class ConversationSqlManager extends AbstractSQLManager {

	/**
	 * One shared instance, built on first use and dropped by reset.
	 */
	private static ConversationSqlManager instance;

	public static ConversationSqlManager getInstance() {
		if (instance == null) {
			instance = new ConversationSqlManager();
		}
		return instance;
	}

	/**
	 * @return the im_thread id of the session, or 0 when it has none
	 */
	public static long querySessionIdForBySessionId(String sessionId) {
		// The doctorId filter keeps one user's threads apart from another's when a session id is
		// the same.
		Cursor cursor = getInstance().sqliteDB().query("im_thread", new String[] { "ID" },
				"sessionId = ? and doctorId = ?", new String[] { sessionId, UserManager.getInstance().getSaveID() },
				null, null, null);
		try {
			// Only the first match is read, and 0 stands for "no thread yet", so the caller
			// inserts one.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public static long insertSessionRecord(ECMessage message) {
		// The session id is stored in the form getVoipAccount returns, so lookups must pass that
		// same form.
		String sessionId = IMChattingHelper.getVoipAccount(message.getSessionId());
		ContentValues values = new ContentValues();
		values.put("sessionId", sessionId);
		values.put("contactid", sessionId);
		values.put("doctorId", UserManager.getInstance().getSaveID());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return getInstance().sqliteDB().insert("im_thread", null, values);
	}

	/**
	 * Shows the given message as the session's last one.
	 */
	public static void updateSessionRecord(long threadId, ECMessage message) {
		ContentValues values = new ContentValues();
		// Direction, status and type are stored as enum ordinals, so readers must map them back
		// with the same enum order.
		values.put("dateTime", message.getMsgTime());
		values.put("boxType", message.getDirection().ordinal());
		values.put("sendStatus", message.getMsgStatus().ordinal());
		values.put("type", message.getType().ordinal());
		// Text is written only for text messages. For other kinds the text column keeps its
		// previous value.
		if (message.getType() == ECMessage.Type.TXT) {
			values.put("text", ((ECTextMessageBody) message.getBody()).getMessage());
		}
		// An unknown thread id matches no row, so nothing changes.
		getInstance().sqliteDB().update("im_thread", values, "ID = ?", new String[] { String.valueOf(threadId) });
	}

	public static void reset() {
		// After release the instance is dropped, so the next getInstance builds a new manager.
		getInstance().release();
		instance = null;
	}

	/**
	 * The user's sessions whose contact or group the user has, newest first: the im_thread columns
	 * with the contact's or group's name as username and its headImgFlag.
	 */
	public static Cursor getConversationCursor2(String doctorId) {
		// Left joins keep a thread only when a contact or a group matches it, and the contact's
		// name and flag win over the group's. The cast makes the sort numeric, since a text
		// comparison would put "999" after "1000".
		String sql = "select t.ID, t.sessionId, t.text, t.dateTime, t.type, t.unreadCount, t.sendStatus,"
				+ " coalesce(c.username, g.name) as username, coalesce(c.headImgFlag, g.headImgFlag) as headImgFlag"
				+ " from im_thread t"
				+ " left join doctorContacts c on c.contact_id = t.sessionId and c.userid = t.doctorId"
				+ " left join doctorWorkgroups g on g.groupid = t.sessionId and g.patientsid = t.doctorId"
				+ " where t.doctorId = ? and (c.ID is not null or g.ID is not null)"
				+ " order by cast(t.dateTime as integer) desc";
		// The caller owns the returned cursor and must close it.
		return getInstance().sqliteDB().rawQuery(sql, new String[] { doctorId });
	}
}
