/*
 * Stores and reads chat messages in the im_message table and keeps conversation rows in im_thread,
 * with almost every query scoped to the doctor id returned by UserManager.getSaveID(). Live
 * messages enter through insertIMessage and server history through insertHistoryMessage. Both
 * first make sure a conversation row exists through ConversationSqlManager, then write the message
 * row. insertIMessage also notifies registered observers. Readers rebuild ECMessage objects from
 * cursor rows by mapping the stored enum ordinals in msgType, state and box_type back to SDK
 * enums. All database access goes through a lazily created singleton whose sqliteDB() comes from
 * AbstractSQLManager, and reset() releases it so the next call builds a fresh one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.IMChattingHelper;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCallMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条一条的聊天记录
 */
public class IMessageSqlManager extends AbstractSQLManager {

	/** 未读 **/
	public static final int IMESSENGER_TYPE_UNREAD = 0;
	/** 已读 **/
	public static final int IMESSENGER_TYPE_READ = 1;
	
	/** 显示全部 **/
	public static final int IMESSENGER_BOX_TYPE_ALL = 0;
	/** 收件箱 **/
	public static final int IMESSENGER_BOX_TYPE_INBOX = 1;
	/** 已发送 **/
	public static final int IMESSENGER_BOX_TYPE_SENT = 2;
	/** 草稿 **/
	public static final int IMESSENGER_BOX_TYPE_DRAFT = 3;
	/** 发件箱 **/
	public static final int IMESSENGER_BOX_TYPE_OUTBOX = 4;
	/** 发件失败 **/
	public static final int IMESSENGER_BOX_TYPE_FAILED = 5;
	/** 发件中 **/
	public static final int IMESSENGER_BOX_TYPE_QUEUED = 6;

	/**
	 * Shared instance used by every static method. It is null until the first getInstance() call
	 * and again after reset().
	 */
	private static IMessageSqlManager instance;

	private IMessageSqlManager() {
	}

	/**
	 * Creates the instance on first use and returns the same object until reset() clears it.
	 */
	public static IMessageSqlManager getInstance() {
		if (instance == null) {
			instance = new IMessageSqlManager();
		}
		return instance;
	}

	/**
	 * 插入新消息到数据库
	 */
	public static long insertIMessage(ECMessage message, int type) {
		// Returns the insert row id, or the number of updated rows when the message already exists
		// for this doctor. Returns 0 when the session id resolves to empty, when no conversation
		// row can be found or created, or when any exception is thrown.
		long res = 0;
		try {
			// A message whose session id maps to an empty account is dropped before any database
			// work is done.
			if (TextUtils.isEmpty(IMChattingHelper.getVoipAccount(message.getSessionId()))) {
				return 0;
			}
			String sessionid = IMChattingHelper.getVoipAccount(message
					.getSessionId());

			// Looks up the local conversation row id for the normalised session id, where 0 means
			// no row exists yet.
			long sessionId = ConversationSqlManager
					.querySessionIdForBySessionId(sessionid);

			if (sessionId == 0) {
				// A failure to create the conversation is only logged, so sessionId stays 0 and
				// the positivity check below skips storing.
				try {
					// 不存在
					sessionId = ConversationSqlManager.insertSessionRecord(message);
				} catch (Exception e) {
					LogUtil.e(TAG + " " + e.toString());
				}
			}

			// Only a positive conversation id lets the message be stored, because every message
			// row must point at a thread through sid.
			if (sessionId > 0) {

				// Outgoing and draft messages start as read so they never add to the unread badge.
				// Inbox messages start unread. For example, type 4 (OUTBOX) gives isRead 1 and
				// type 1 (INBOX) gives isRead 0.
				int isRead = IMESSENGER_TYPE_UNREAD;
				if (type == IMESSENGER_BOX_TYPE_OUTBOX
						|| type == IMESSENGER_BOX_TYPE_DRAFT) {
					isRead = IMESSENGER_TYPE_READ;
				}

				ContentValues values = new ContentValues();
				// The draft branch assumes a text body. Any other body type throws a
				// ClassCastException, which is not a SQLException, so it reaches the outer catch
				// and the method returns 0.
				if (type == IMESSENGER_BOX_TYPE_DRAFT) {
					try {
						values.put("sid", sessionId);
						// Drafts store the raw sender, while the non-draft branch passes it
						// through getVoipAccount first.
						values.put("sender", message.getForm());
						values.put("msgid", message.getMsgId());
						values.put("msgType", message.getType().ordinal());
						values.put("state", message.getMsgStatus().ordinal());
						values.put("isRead", isRead);

						values.put("box_type", type);
						values.put("text", ((ECTextMessageBody) message.getBody()).getMessage());
						values.put("userData", message.getUserData());

						// Both time columns take the message time. Paging queries filter on
						// serverTime and sort on createdTime, so the two must agree.
						values.put("createdTime", message.getMsgTime());
						values.put("serverTime", message.getMsgTime());
						values.put("doctorId", UserManager.getInstance().getSaveID());
						// Checking for an existing msgid for this doctor turns a repeat save into
						// an update instead of a duplicate row. In that case res holds an
						// affected-row count, not a row id.
						if(isExistImMessageP(message.getMsgId())){
							res = getInstance().sqliteDB().update("im_message",values,"msgid = ? and doctorId = ?", new String[] { message.getMsgId(), UserManager.getInstance().getSaveID() });
						}else{
							res = getInstance().sqliteDB().insertOrThrow(
									"im_message", null, values);
						}
					} catch (SQLException e) {
						LogUtil.e(TAG + " " + e.toString());
					}finally{
						// Values are cleared in every path once the write has run or failed.
						values.clear();
					}

				} else {
					try {
						values.put("sid", sessionId);
						values.put("msgid", message.getMsgId());
						values.put("state", message.getMsgStatus().ordinal());
						values.put("isRead", isRead);
						values.put("box_type", type);
						values.put("userData", message.getUserData());
						values.put("createdTime", message.getMsgTime());
						values.put("serverTime", message.getMsgTime());
						// The sender is normalised the same way as the session id, so sender
						// comparisons use account form.
						values.put("sender", IMChattingHelper.getVoipAccount(message.getForm()));

						values.put("msgType", message.getType().ordinal());
						values.put("doctorId", UserManager.getInstance().getSaveID());
						// Adds the body-specific columns (text, or file paths and voice duration)
						// according to the message type.
						putValues(message, values);

						if(isExistImMessageP(message.getMsgId())){
							res = getInstance().sqliteDB().update("im_message",values,"msgid = ? and doctorId = ?", new String[] { message.getMsgId(), UserManager.getInstance().getSaveID() });
						}else{
							res = getInstance().sqliteDB().insertOrThrow(
									"im_message", null, values);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						LogUtil.e(TAG + " " + e.toString());
					} finally{
						values.clear();
					}
				}
				// Observers are notified with the normalised session id even when the write itself
				// failed with a SQLException, since that is caught inside the branches.
				getInstance().notifyChanged(sessionid);
			}
		} catch (Exception e) {
			LogUtil.e( e.getMessage());
		}

		return res;
	}

	/**
	 * 插入历史消息到数据库(历史消息和数据库翻过来存)
	 */
	public static List<Long> insertHistoryMessage(List<ECMessage> messList) { 
		// Returns null for a null or empty list, otherwise the row ids of the messages actually
		// inserted. The conversation id is resolved once from the first storable message and
		// reused for the whole list, so all messages are filed under that one thread.
		long sessionId = 0;
		if (messList == null || messList.isEmpty()) {
			return null;
		}
		List<Long> res = new ArrayList<Long>();
		// Prepares file storage before any download below is started for image or voice messages.
		FileAccessor.initFileAccess();
		for (int i = 0; i < messList.size(); i++) {
			ECMessage detail = messList.get(i);
			String sessionid = IMChattingHelper.getVoipAccount(detail
					.getSessionId());
			if (TextUtils.isEmpty(sessionid)) {
				continue;
			}
			String messageId = detail.getMsgId();
			// Messages already stored for the current doctor are skipped, which makes repeated
			// history pulls idempotent.
			if(isExistImMessageP(messageId)){
				continue;
			}
			// 该消息已存在于其他医生名下时，删除那位医生的全部消息
			String others = isExistImMessage(messageId);
			if(!StringUtils.isEmpty(others)){
				deleteOtherDoctor(others);
			}
			// Conversation lookup and creation happen only while sessionId is still 0, that is,
			// for the first message that gets past the skips.
			if(sessionId==0){
				sessionId = ConversationSqlManager.querySessionIdForBySessionId(sessionid);
				if (sessionId==0) {
					// 不存在
					sessionId = ConversationSqlManager.insertSessionRecord(detail);
				}
			}

			// 对数据进行存储 真实的历史数据，对消息的状态做处理

			int isRead = IMESSENGER_TYPE_READ;//翻看历史消息

			ContentValues values = new ContentValues();
			values.put("sid", sessionId);
			values.put("msgid", messageId);
			values.put("state", detail.getMsgStatus().ordinal());
			values.put("isRead", isRead);
			// box_type receives the Direction ordinal here, unlike insertIMessage which stores a
			// box constant. Readers decode it through getMessageDirect.
			values.put("box_type", detail.getDirection().ordinal());
			values.put("userData", detail.getUserData());
			values.put("createdTime", detail.getMsgTime());
			values.put("serverTime", detail.getMsgTime());
			values.put("sender", IMChattingHelper.getVoipAccount(detail.getForm()));
			values.put("msgType", detail.getType().ordinal());
			values.put("doctorId", UserManager.getInstance().getSaveID());
			// canDownload becomes true only for image messages that have a remote URL. Voice
			// messages get a duration computed from the body length instead.
			boolean canDownload = false;
			String url =null;
			if (detail.getType() == ECMessage.Type.TXT) {
				values.put("text",((ECTextMessageBody) detail.getBody()).getMessage());
			} else {
				// Every non-text history body is treated as a file body to read its local and
				// remote URLs.
				ECFileMessageBody fileBody = (ECFileMessageBody) detail.getBody();
				url = fileBody.getRemoteUrl();
				// When the remote URL is empty, no file columns are written and no download is
				// triggered further down.
				if (!TextUtils.isEmpty(url)) {
					values.put("localPath",fileBody.getLocalUrl());
					values.put("url",fileBody.getRemoteUrl());
					values.put("localPath", fileBody.getLocalUrl());
					if (detail.getType() == ECMessage.Type.IMAGE) {
	
						canDownload = true;
					} else if (detail.getType() == ECMessage.Type.VOICE) {
						ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) detail.getBody();
						values.put("duration",DemoUtils.calculateVoiceTime(voiceBody.getLength()));
					}
				}
			}
			// insertOrThrow is not wrapped here, so a failed insert throws out of the method and
			// leaves the rows inserted before it in place.
			long id = getInstance().sqliteDB().insertOrThrow("im_message", null,values);
			res.add(id);

			if (!TextUtils.isEmpty(url)) {
				// Starts a download for any stored message with a remote URL, passing whether it
				// is an image.
				IMChattingHelper.getInstance().downloadHoMsg(detail, canDownload);
			}

		}
	
		// Once the batch is done, the conversation summary is refreshed from the newest stored
		// message for that thread.
		if (sessionId != 0) {
			// 消息不为空-更新会话
			ECMessage message = getLastECMessage(sessionId);
			if (message != null) {
				ConversationSqlManager.updateSessionRecord(sessionId, message);
			}
		}

		return res;
	}

	/**
	 * 查询历史最后一条的会话
	 * 
	 * @param sessionId
	 */
	private static ECMessage getLastECMessage(long sessionId) {
		// Sorting by createdTime descending makes the first row the newest message for this thread
		// and doctor.
		Cursor cursor = getInstance().sqliteDB().query("im_message", null,
				"sid = '" + sessionId+ "' and doctorId='"+UserManager.getInstance().getSaveID()+"'", null, null, null, "createdTime desc");
		String from = null;
		String msgId = null;
		long timestamp = 0;
		long createTime = 0;
		int msgType = 0;
		int status = 0;
		int direction = 0;
		String data = null;

		int read = 0;
		ECMessage detail = null;
		String conent = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				from = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				msgId = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
				timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
				createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createdTime"));
				data = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
				read = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
				direction = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
				msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
				status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
	
				// Stored msgType is matched against literal values 1, 2 and 4, which build TXT,
				// VOICE and IMAGE messages. Any other type leaves detail null, and the method
				// returns null.
				switch (msgType) {
				case 1:// 文字
					detail = ECMessage.createECMessage(ECMessage.Type.TXT);
					conent = cursor.getString(cursor.getColumnIndexOrThrow("text"));
					ECTextMessageBody msgBody = new ECTextMessageBody(conent);
					detail.setBody(msgBody);
					break;
				case 2:// 音频
					detail = ECMessage.createECMessage(ECMessage.Type.VOICE);
					// Voice and image bodies are built empty because only header fields are needed
					// to update the conversation summary.
					ECVoiceMessageBody body = new ECVoiceMessageBody("");
					detail.setBody(body);
					break;
				case 4:// 图片
					detail = ECMessage.createECMessage(ECMessage.Type.IMAGE);
					ECImageMessageBody imagebody = new ECImageMessageBody();
					detail.setBody(imagebody);
	
				default:
					break;
				}
				// Closes the cursor before the early return so the unsupported-type path does not
				// leak it.
				if (detail == null) {
					cursor.close();
					return null;
				}
				detail.setFrom(from);
				detail.setMsgId(msgId);
				detail.setMsgTime(timestamp);
				detail.setUserData(data);
	
				// Stored state ordinals map back to SDK statuses. A value matching none of the
				// four leaves the status as created by createECMessage.
				if (status == ECMessage.MessageStatus.SENDING.ordinal()) {
					detail.setMsgStatus(ECMessage.MessageStatus.SENDING);
				} else if (status == ECMessage.MessageStatus.RECEIVE.ordinal()) {
					detail.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
				} else if (status == ECMessage.MessageStatus.SUCCESS.ordinal()) {
					detail.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
				} else if (status == ECMessage.MessageStatus.FAILED.ordinal()) {
					detail.setMsgStatus(ECMessage.MessageStatus.FAILED);
				}
				// box_type holds a direction ordinal or a box constant, and getMessageDirect maps
				// anything other than SEND or RECEIVE to DRAFT.
				detail.setDirection(getMessageDirect(direction));
			}
			cursor.close();
		}
		return detail;
	}
	private static boolean isExistImMessageP(String msgid){
		// Returns true when a row with this msgid exists for the current doctor, and false when
		// the cursor is null or empty. The cursor is closed on both paths.
		Cursor cursor = getInstance().sqliteDB().query("im_message", null,
				"msgid = ? and doctorId = ?", new String[] { msgid, UserManager.getInstance().getSaveID() }, null, null, null);
		if (cursor == null) {
			return false;
		}else{
			if (cursor.getCount()>0) {
				cursor.close();
				return true;
			}else{
				cursor.close();
				return false;
			}
		}
	}
	private static String isExistImMessage(String msgid){
		// Returns the doctorId of the first row with this msgid, whatever doctor it belongs to, or
		// "" when no row matches.
		Cursor cursor = getInstance().sqliteDB().query("im_message", null,
				"msgid = ?", new String[] { msgid }, null, null, null);
		if (cursor == null) {
			return "";
		}else{
			if (cursor.getCount()>0) {				
				String doctorId = "";
				if (cursor.moveToFirst()) {
					doctorId = cursor.getString((cursor.getColumnIndex("doctorId")));
				}
				cursor.close();
				return doctorId;
			}else{
				cursor.close();
				return "";
			}
		}
	}
	private static void deleteOtherDoctor(String doctorId){
		// Removes every im_message row owned by that doctor. Their im_thread rows are not touched
		// here.
		getInstance().sqliteDB().delete("im_message", "doctorId = ?", new String[] { doctorId });
	}


	/**
	 * 更新消息的状态
	 */
	public static int setIMessageSendStatus(String id, int status) {
		// Passes duration 0, so the three-argument overload leaves the stored duration unchanged.
		return setIMessageSendStatus(id, status, 0);
	}
	public static int updateIMessageDownload(ECMessage msg) {
		// Returns -1 for a null message or an empty msgid, and also when the body is not a file
		// body, since that exception is caught below.
		if (msg == null || TextUtils.isEmpty(msg.getMsgId())) {
			return -1;
		}

		int res = -1;
		ContentValues values = new ContentValues();
		try {
			String whereClause = "msgid = ? and doctorId = ?";
			String[] whereArgs = new String[] { msg.getMsgId(), UserManager.getInstance().getSaveID() };
			ECFileMessageBody body = (ECFileMessageBody) msg.getBody();

			// Records where the downloaded file was saved, plus the current userData.
			values.put("localPath", body.getLocalUrl());
			values.put("userData", msg.getUserData());
			if (msg.getType() == ECMessage.Type.VOICE) {
				// Voice duration is measured from the downloaded local file.
				values.put("duration",DemoUtils.calculateVoiceTime(body.getLocalUrl()));
			}
			// Returns the number of rows updated, 0 when the message is not stored for this
			// doctor.
			res = getInstance().sqliteDB().update("im_message", values,
					whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		}finally{
			if(values!=null){
				values.clear();
			}
		}
		return res;

	}

	/**
	 * @param msgid
	 *            消息ID
	 * @param status
	 *            消息状态
	 * @param duration
	 *            音频时长
	 */
	public static int setIMessageSendStatus(String msgid, int status,
			int duration) {

		int res = 0;
		ContentValues values = new ContentValues();
		try {

			// Excluding rows already in the target state means the result is 0 when nothing
			// changes. For example, setting state 2 on a row whose state is already 2 updates no
			// rows.
			String whereClause = "msgid = ? and state!=" + status + " and doctorId = ?";
			String[] whereArgs = new String[] { msgid, UserManager.getInstance().getSaveID() };
			values.put("state", status);

			// A duration is written only when positive, so status-only updates keep the existing
			// value.
			if (duration > 0) {
				values.put("duration", duration);
			}

			res = getInstance().sqliteDB().update("im_message", values,
					whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		}finally{
			if (values!=null) {
				values.clear();
			}
		}
		return res;

	}

	private static void putValues(ECMessage message, ContentValues values) {
		// Text messages store their text. Every other type is read as a file body and stores both
		// local and remote URLs.
		if (message.getType() == ECMessage.Type.TXT) {
			values.put("text",((ECTextMessageBody) message.getBody()).getMessage());
		} else {
			ECFileMessageBody fileBody = (ECFileMessageBody) message.getBody();
			values.put("localPath", fileBody.getLocalUrl());
			values.put("url", fileBody.getRemoteUrl());
			if (message.getType() == ECMessage.Type.VOICE) {
				ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) message.getBody();
				// Live voice messages take the duration the body already carries, while history
				// messages compute it from the body length.
				values.put("duration", voiceBody.getDuration());
			}
		}

	}

	/**
	 * 获取threadId之后的数据
	 * 
	 * @param threadId
	 * @param lastTime
	 *            上次查询的服务器时间
	 * @return <Message>
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	public static ArrayList<ECMessage> queryIMessageListAfter(long threadId, String lastTime) {
		ArrayList<ECMessage> messageList = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			// A null, empty or "0" lastTime removes the time bound, so the whole thread is
			// returned.
			if (lastTime == null || lastTime.equals("") ||lastTime.equals("0")) {
				sb.append("1=1");
			} else {
				// lastTime is placed into the SQL unquoted, so it must be a numeric server time
				// string.
				sb.append(new StringBuilder("serverTime")
						.append(" > ").append(lastTime).toString());
			}
			sb.append(" and sid = ").append(threadId);
			// Literal 3 equals IMESSENGER_BOX_TYPE_DRAFT, so drafts are left out of the list.
			sb.append(" and  box_type != 3");
			sb.append(" and doctorId=" + UserManager.getInstance().getSaveID());
			
			cursor = getInstance().sqliteDB().query(false, "im_message", null, sb.toString(), null,
					null, null, "createdTime asc", null);
			if (cursor != null) {
				// An empty result gives null, not an empty list. The cursor is still closed by the
				// finally block.
				if (cursor.getCount() == 0) {
					return null;
				}
				messageList = new ArrayList<ECMessage>();
				while (cursor.moveToNext()) {
					ECMessage eCMessage = null;
					
					long id = cursor.getLong(cursor.getColumnIndex("ID"));
					String from = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
					String msgId = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
					long mSeeionId = cursor.getLong(cursor.getColumnIndexOrThrow("sid"));
					long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
					long createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createdTime"));
					String data = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
					int read = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
					int direction = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
					int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
					int status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
					
					eCMessage = null;
					// Only text rows are turned into messages. Rows of every other type are
					// skipped by the continue below, and no status is set on the messages that are
					// kept.
					if (msgType == ECMessage.Type.TXT.ordinal()) {
						String conent = cursor.getString(cursor.getColumnIndexOrThrow("text"));
						eCMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
						ECTextMessageBody msgBody = new ECTextMessageBody(conent);
						eCMessage.setBody(msgBody);
					}
					if (eCMessage == null) {
						continue;
					}
					eCMessage.setId(id);
					eCMessage.setFrom(from);
					eCMessage.setMsgId(msgId);
					eCMessage.setMsgTime(timestamp);
					eCMessage.setUserData(data);
					eCMessage.setDirection(getMessageDirect(direction));
					// Rows arrive in ascending createdTime, and inserting at index 0 reverses
					// them. Rows created at 10, 20 and 30 come back as [30, 20, 10].
					messageList.add(0, eCMessage);
					eCMessage = null;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}
	                                                                                                                   
	public static void queryAllData() {
		// Reassigns every stored message to the current doctor by reading each row and writing its
		// values back with doctorId set.
		String sql = "select * from im_message";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (cursor != null && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					do {
						String msgid = cursor.getString(cursor.getColumnIndex("msgid"));
						int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
						int sid = cursor.getInt(cursor.getColumnIndex("sid"));
						String sender = cursor.getString(cursor.getColumnIndex("sender"));
						int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
						String text = cursor.getString(cursor.getColumnIndex("text"));
						int box_type = cursor.getInt(cursor.getColumnIndex("box_type"));
						int state = cursor.getInt(cursor.getColumnIndex("state"));
						String qureyTime = cursor.getString(cursor.getColumnIndex("serverTime"));
						String createdTime = cursor.getString(cursor.getColumnIndex("createdTime"));
						String url = cursor.getString(cursor.getColumnIndex("url"));
						String userData = cursor.getString(cursor.getColumnIndex("userData"));
						String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
						int duration = cursor.getInt(cursor.getColumnIndex("duration"));

						ContentValues values = new ContentValues();
						values.put("msgid", msgid);
						values.put("msgType", msgType);
						values.put("sid", sid);
						values.put("sender", sender);
						values.put("isRead", isRead);
						values.put("text", text);
						values.put("box_type", box_type);
						values.put("state",state);
						values.put("serverTime", qureyTime);
						values.put("createdTime", createdTime);
						values.put("userData",userData);
						values.put("url",url);
						values.put("localPath", localPath);
						values.put("duration", duration);
						values.put("doctorId", UserManager.getInstance().getSaveID());
						// The update is keyed on serverTime, not on row ID, so every row sharing
						// that serverTime is rewritten with the values of the row being read.
						getInstance().sqliteDB().update("im_message",values,"serverTime= ? ",
				
								new String[] {qureyTime});

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * 查询指定会话的消息集合
	 * 
	 * @param threadId
	 *            会话ID
	 * @param number
	 *            需要查询消息的数量
	 * @param serverTime
	 *            上次查询结果中第一条的服务器时间
	 * @return <Message>
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<ECMessage> queryIMessageList(long threadId,
			int number, String serverTime) {
		ArrayList<ECMessage> messageList = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			// A null, empty or "0" serverTime starts from the newest message. Otherwise only
			// messages strictly older than the given time are selected.
			if (serverTime == null || serverTime.equals("") ||serverTime.equals("0")) {
				sb.append("1=1");
			} else {
				sb.append(new StringBuilder("serverTime")
						.append(" < ").append(serverTime).toString());
			}
			sb.append(" and sid = ").append(threadId);
			// Drafts are excluded by comparing box_type with the DRAFT direction ordinal.
			sb.append(" and  box_type != ").append(ECMessage.Direction.DRAFT.ordinal());
			sb.append(" and doctorId=" + UserManager.getInstance().getSaveID());
			// Takes the newest `number` rows, descending. For example, with number 20 it fetches
			// up to 20 messages older than serverTime.
			cursor = getInstance().sqliteDB().query(false, "im_message", null, sb.toString(), null,
							null, null, "createdTime desc", number + "");
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					return null;
				}
				messageList = new ArrayList<ECMessage>();
				while (cursor.moveToNext()) {
					ECMessage message = null;
					long id = cursor.getLong(cursor.getColumnIndex("ID"));
					String from = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
					String msgId = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));

					long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
					String data = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
					int read = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
					int direction = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
					int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
					int status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
					// Starts as NONE and is switched to the stored type. Types other than TXT,
					// VOICE, IMAGE and FILE hit the continue and are left out.
					message = ECMessage.createECMessage(ECMessage.Type.NONE);
					if (msgType == ECMessage.Type.TXT.ordinal()) {
						String conent = cursor.getString(cursor.getColumnIndexOrThrow("text"));
						message.setType(ECMessage.Type.TXT);
						ECTextMessageBody msgBody = new ECTextMessageBody(conent);
						message.setBody(msgBody);
					} else {
						String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
						String localPath = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
						if (msgType == ECMessage.Type.VOICE.ordinal()) {
							message.setType(ECMessage.Type.VOICE);
							int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
							ECVoiceMessageBody voiceBody = new ECVoiceMessageBody(new File(localPath), 0);
							voiceBody.setRemoteUrl(url);
							message.setBody(voiceBody);
							voiceBody.setDuration(duration);
						} else if (msgType == ECMessage.Type.IMAGE.ordinal()|| msgType == ECMessage.Type.FILE.ordinal()) {
							if (msgType == ECMessage.Type.FILE.ordinal()) {
								message.setType(ECMessage.Type.FILE);
							} else {
								message.setType(ECMessage.Type.IMAGE);
							}
							ECFileMessageBody fileBody = new ECFileMessageBody();
							fileBody.setLocalUrl(localPath);
							fileBody.setRemoteUrl(url);
							// The displayed file name is recovered from the userData string, not
							// from a column.
							fileBody.setFileName(DemoUtils.getFileNameFormUserdata(data));
							message.setBody(fileBody);
						} else {
							continue;
						}

					}
					message.setId(id);
					message.setFrom(from);
					message.setMsgId(msgId);
					message.setMsgTime(timestamp);
					message.setUserData(data);

					if (status == ECMessage.MessageStatus.SENDING.ordinal()) {
						message.setMsgStatus(ECMessage.MessageStatus.SENDING);
					} else if (status == ECMessage.MessageStatus.RECEIVE.ordinal()) {
						message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
					} else if (status == ECMessage.MessageStatus.SUCCESS.ordinal()) {
						message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					} else if (status == ECMessage.MessageStatus.FAILED.ordinal()) {
						message.setMsgStatus(ECMessage.MessageStatus.FAILED);
					}
					message.setDirection(getMessageDirect(direction));
					// Inserting at index 0 turns the descending page into chronological order. The
					// caller then passes the first item's serverTime to fetch the next older page.
					messageList.add(0, message);
					message = null;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}

	/**
	 * 获取消息的发送类型
	 * 
	 * @param msgType
	 * @return <ECMessage.Direction>
	 */
	public static ECMessage.Direction getMessageDirect(int msgType) {
		// The argument is a stored box_type value. Only the SEND and RECEIVE ordinals map to
		// themselves, and every other value, including the box constants above 1, becomes DRAFT.
		if (msgType == ECMessage.Direction.SEND.ordinal()) {
			return ECMessage.Direction.SEND;
		} else if (msgType == ECMessage.Direction.RECEIVE.ordinal()) {
			return ECMessage.Direction.RECEIVE;
		}
		return ECMessage.Direction.DRAFT;

	}

	/**
	 * 获取指定会话的总消息数量
	 * 
	 * @param threadId
	 *            会话ID
	 * @return
	 */
	public static int getTotalCount(long threadId) {
		// Counts every row for the thread and doctor, drafts included. A COUNT query yields
		// exactly one row, so moveToLast lands on it.
		String sql = "SELECT COUNT(*) FROM im_message WHERE sid=" + threadId + " and doctorId='"+UserManager.getInstance().getSaveID()+"'";
		Cursor cursor = null;
		cursor = getInstance().sqliteDB().rawQuery(sql, null);
		int num = 0;
		if (cursor.moveToLast()) {
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}

	/**
	 * 返回NULL的游标对象
	 * 
	 * @return Cursor
	 */
	public static Cursor getNullCursor() {

		// Produces a cursor with the im_message columns and, unless a message was stored with
		// msgid "-1", no rows, giving callers an empty cursor to start from.
		return getInstance().sqliteDB().query("im_message", null,
				"msgid=? and doctorId=?",
				new String[] { "-1", UserManager.getInstance().getSaveID() }, null, null, null);

	}

	/**
	 * 获取指定会话的消息集合
	 * 
	 * @param sessionId
	 * @param limit
	 * @return Cursor
	 */
	public static Cursor getCursor(long sessionId, int limit) {
		// Returns the last `limit` messages in ascending serverTime order by skipping count minus
		// limit rows. With 50 rows and limit 20, the offset is 30 and rows 31 to 50 come back.
		String sql = "SELECT * FROM im_message WHERE sid= " + sessionId + " and doctorId='"+UserManager.getInstance().getSaveID()+"'" + " ORDER BY serverTime ASC"
				+ " LIMIT " + limit + " offset ";
		// When the thread has fewer rows than limit, the offset is negative, which SQLite treats
		// as 0, so all rows are returned.
		sql += "(SELECT count(*) FROM im_message WHERE sid= " + sessionId + " and doctorId='"+UserManager.getInstance().getSaveID()+"'"+" ) -" + limit;
		LogUtil.d(TAG, "getCursor sid:" + sessionId + " limit:" + limit
				+ " [" + sql + "]");
		return getInstance().sqliteDB().rawQuery(sql, null);
	}

	/**
	 * 清除当前会话未读的角标
	 * 
	 * @param threadId
	 * @return Int
	 */
	public static int setIMessageNomalThreadRead(long threadId) {

		int res = 0;
		ContentValues values = new ContentValues();
		try {
			// Only unread rows for the thread and doctor are touched, so the result is the number
			// of messages newly marked read.
			String whereClause = "sid = " + threadId + " and isRead = " + IMESSENGER_TYPE_UNREAD + " and doctorId='"+UserManager.getInstance().getSaveID()+"'";
			values.put("isRead", IMESSENGER_TYPE_READ);
			res = getInstance().sqliteDB().update("im_message", values,
					whereClause, null);
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		}finally{
			if(values!=null){
				values.clear();
			}
		}
		LogUtil.d(TAG, " setIMessageNomalThreadRead rows :" + res);
		return res;

	}

	/**
	 * 查询所有会话的未读消息
	 * @return Int
	 */
	public static int qureyAllSessionUnreadCount() {
		// Sums unreadCount over the current doctor's im_thread rows, leaving out one fixed
		// sessionId.
		int typeType = 0;
		String[] columnsList = new String[] { "sum(unreadCount)" };
		String selection = " sessionId <> 'ec_group@yuntongxun.com'" + "  and doctorId='"+UserManager.getInstance().getSaveID()+"'";
		// 当处于查询那是有可能登录刚拉取没有正常的数据需要条目过滤的
		SharedPreferences param = MyApp.getInstance().getSharedPreferences("delSQLData", Context.MODE_PRIVATE);
		// The preference defaults to true. Only an explicit false triggers the cleanup pass below.
		boolean getTimeAgo = param.getBoolean("loginSuccessfulRequestNewWork", true);
		if (!getTimeAgo) {
			// 此次登录没有拉取到最新的数据，删除本地已找不到对应群组或联系人的会话
			List<String> listSession =	getSessiond();
			if (!listSession.isEmpty()) {
				String tmpSessionId = "";
					for (int j = 0; j < listSession.size(); j++) {
						tmpSessionId = listSession.get(j);
						// Session ids starting with "g" are looked up as work groups and all
						// others as contacts. A session whose group or contact is missing locally
						// has its thread row deleted.
						if(tmpSessionId.startsWith("g")){
							ECGroup tmpGroup =DoctorWorkgroupsSqlManager.getECGroup(tmpSessionId);
							if (tmpGroup == null) {
								delSessiond(tmpSessionId);
							}
						}else{
							ECContacts tmpContacts = DoctorContactSqlManager.getContact(tmpSessionId);
							if (tmpContacts == null) {
								delSessiond(tmpSessionId);
							}
						}
				
					}
			}
		}
		
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query(
							"im_thread", columnsList,
							selection, null, null, null, null);
			// getCount guards against an empty cursor, and any exception is logged with the result
			// left at 0.
			if (cursor != null && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					typeType = cursor
							.getInt(cursor
									.getColumnIndex("sum(unreadCount)"));
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return typeType;
	}

	/**
	 * Computes the same unread sum as qureyAllSessionUnreadCount but never deletes sessions. The
	 * group and contact lookups below run for every session and their results are discarded.
	 */
	public static int qureyAllSessionUnreadCountTwo() {
		int typeType = 0;
		String[] columnsList = new String[] { "sum(unreadCount)" };
		String selection = " sessionId <> 'ec_group@yuntongxun.com'"		
				+ "  and doctorId='"+UserManager.getInstance().getSaveID()+"'";
		List<String> listSession =	getSessiond();
		if (!listSession.isEmpty()) {
			String tmpSessionId = "";
				for (int j = 0; j < listSession.size(); j++) {
					tmpSessionId = listSession.get(j);
					if(tmpSessionId.startsWith("g")){
						DoctorWorkgroupsSqlManager.getECGroup(tmpSessionId);
					}else{
						DoctorContactSqlManager.getContact(tmpSessionId);
					}
				
				}
		}
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query(
					"im_thread", columnsList,
					selection, null, null, null, null);
			if (cursor != null && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					typeType = cursor
							.getInt(cursor
									.getColumnIndex("sum(unreadCount)"));
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return typeType;
	}
	
	/**
	 * 获取数据库会话信息
	 */
	public static List<String> getSessiond(){
		// Returns the session ids of all thread rows for the current doctor. The list is empty,
		// never null, when there are none or the query fails.
		List<String> listSession = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select * from im_thread  where doctorId='"+UserManager.getInstance().getSaveID()+"'";
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (cursor != null && (cursor.getCount() > 0)) {
				while(cursor.moveToNext()){
					String tmpSessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
					listSession.add(tmpSessionId);
				}
				return listSession;
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listSession;
	}
	/**
	 * 删除会话
	 * @param sessionid		会话ID
	 * @return
	 */
	public static int delSessiond(String sessionid){
		int result = -1;
			//删除会话
			String sqlWhere = " sessionId ='"+sessionid	+ "' and doctorId='"+UserManager.getInstance().getSaveID()+"'";
			try {
				 // Returns the number of rows deleted, or -1 when the delete throws.
				 result = getInstance().sqliteDB().delete("im_thread",sqlWhere, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * 删除所有不是属于该医生的会话
	 */
	public static int delImThread(){
		int result = -1;
		// Deletes every thread row whose doctorId differs from the current doctor's.
		String sqlWhere = "doctorId<>'"+UserManager.getInstance().getSaveID()+"'";
		try {
			result = getInstance().sqliteDB().delete("im_thread", sqlWhere, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static long changeRlGroupId(GroupsBean groups) {
		// Returns -1 for a null bean or an empty new group id, otherwise the number of thread rows
		// renamed.
		if (groups == null || TextUtils.isEmpty(groups.getGroupId())) {
			return -1;
		}

		long res = -1;
		ContentValues values = null;
		try {

			values = new ContentValues();
			// Renames this doctor's conversation from the old group id to the new one so it
			// follows the group's current id.
			values.put("sessionId",
					groups.getGroupId());
			res = getInstance().sqliteDB().update("im_thread", values,
					"sessionId=? and doctorId = ?",
					new String[] { groups.getRlGroupIdOld() ,UserManager.getInstance().getSaveID()});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(values!=null){
				values.clear();
			}
		}

		return res;
	}
	public static void getAllChattingGroupsToUpDate(){
		Cursor cursor = null;
		try {
			// Reads the current doctor's live groups that have a chat id, matched through the
			// patientsid column.
			String sql = "select * from doctorWorkgroups where deleteflag <> '1' and groupsChatId is not null and patientsid='"+UserManager.getInstance().getSaveID()+"'";
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (cursor != null && (cursor.getCount() > 0)) {
				while(cursor.moveToNext()){
					GroupsBean groupsBean = new GroupsBean();
					groupsBean.setGroupId(cursor
							.getString(cursor
									.getColumnIndex("groupid")));
					groupsBean.setRlGroupIdOld(cursor
							.getString(cursor
							.getColumnIndex("rlGroupIdOld")));
					// groupIdSer is copied into the bean, although changeRlGroupId reads only
					// groupId and rlGroupIdOld.
					groupsBean.setGroupIdSer(cursor
							.getString(cursor
							.getColumnIndex("groupIdSer")));
					// Each group renames its conversation row in turn. A failure part way through
					// leaves earlier renames in place.
					changeRlGroupId(groupsBean);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	/**
	 * 重新登陆以后先要删除所有的的会话ID
	 */
	public static int delALLSessiond(){
		// Uses the singleton database by passing null.
		return delALLSessiond(null);
	}

	public static int delALLSessiond(SQLiteDatabase mOutSqlDB) {
		SQLiteDatabase sqlDb = null;
		int result = -1;
		try{
			// Lets a caller that already holds a SQLiteDatabase run the delete on that handle. A
			// null handle falls back to the singleton.
			if (null == mOutSqlDB) {
				sqlDb = getInstance().sqliteDB();
			} else {
				sqlDb = mOutSqlDB;
			}
			// No where clause, so thread rows for every doctor are removed. Returns the count, or
			// -1 on an exception.
			result  =  sqlDb.delete("im_thread",null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * 修改重发消息的状态、id
	 * @param rowId
	 * @param detail
	 * @return
	 */
	public static int changeResendMsg(long rowId, ECMessage detail) {
		// Returns -1 when there is no message, no msgid, or a row id of -1.
		if (detail == null || TextUtils.isEmpty(detail.getMsgId())
				|| rowId == -1) {
			return -1;
		}
		// Only a row with this ID that is still FAILED and owned by the current doctor is
		// rewritten, so resending a message that already left the FAILED state updates nothing.
		String whereClause = "ID=" + rowId + " and state = " + ECMessage.MessageStatus.FAILED.ordinal() + " and doctorId='"+UserManager.getInstance().getSaveID()+"'";
		ContentValues values = null;
		int res = -1;
		try {
			values = new ContentValues();
			values.put("msgid", detail.getMsgId());
			values.put("state", detail.getMsgStatus().ordinal());
			values.put("userData", detail.getUserData());
			res = getInstance().sqliteDB().update("im_message", values,whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other writers, failures here are rethrown as SQLException instead of
			// being turned into a return code.
			throw new SQLException(e.getMessage());
		}finally{
			if(values!=null){
				values.clear();
			}
		}
		return res;

	}

	/***
	 * 根据会话获取所有图片消息的id
	 * 
	 * @param session
	 * @return
	 */
	public static List<String> getImageMessageIdSession(long session) {
		// Collects the msgids of image messages in the thread across all doctors, since there is
		// no doctorId filter.
		String sql = "select msgid from im_message where sid = " + session
				+ " and msgType=" + ECMessage.Type.IMAGE.ordinal();
		List<String> ids = null;
		Cursor cursor = getInstance().sqliteDB().rawQuery(sql, null);
		// Returns null, not an empty list, when the thread has no image messages.
		if (cursor != null && cursor.getCount() > 0) {
			ids = new ArrayList<String>();
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			cursor.close();
			return ids;
		}
		return ids;
	}

	/**
	 * 查询指定threadId的聊天记录总数
	 * 
	 * @param threadId
	 *            会话ID
	 * @return
	 */

	public static int qureyIMCountForSession(long threadId) {
		int count = 0;
		String[] columnsList = new String[] { "count(*)" };
		// Counts the thread's non-draft messages across all doctors. Returns 0 when nothing
		// matches or the query fails.
		String where = "sid = " + threadId + " and box_type != " + IMESSENGER_BOX_TYPE_DRAFT;
		Cursor cursor = null;
		try {

			cursor = getInstance().sqliteDB().query("im_message",
					columnsList, where, null, null, null, null);
			if (cursor != null && (cursor.getCount() > 0)) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(cursor
							.getColumnIndex("count(*)"));
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 获取指定会话的消息集合,没有条件
	 * 
	 * @param threadId
	 *            会话ID
	 * @param limit
	 *            需要查询消息的数量
	 * @return Cursor
	 */
	public static Cursor queryIMessageCursor(long threadId, int limit) {
		// Same last-`limit` window as getCursor but ordered by createdTime and without a doctor
		// filter. With 50 rows and limit 20 it returns rows 31 to 50.
		String sql = "SELECT * FROM im_message WHERE sid= " + threadId + " ORDER BY createdTime ASC"
				+ " LIMIT " + limit + " offset ";
		sql += "(SELECT count(*) FROM im_message WHERE sid= " + threadId + " ) -" + limit;
		LogUtil.d(TAG, "getCursor threadId:" + threadId + " limit:" + limit
				+ " [" + sql + "]");
		return getInstance().sqliteDB().rawQuery(sql, null);
	}

	/**
	 * 
	 * 判断当前消息是否需要进行已读回执
	 */
	public static synchronized long isReadMsg(String msgId) {
		// Synchronized on the class, so concurrent read-receipt checks run one at a time.
		String sql = "select * from im_message where msgid = ?";
		Cursor cursor = null;
		cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { msgId });
		// Returns the isRead value of the first row with this msgid. A message that is not stored
		// reads as 0, the same value as unread.
		long is_read = 0;
		if (cursor != null && cursor.getCount() > 0) {

			if (cursor.moveToFirst()) {
				is_read = cursor.getInt(cursor.getColumnIndex("isRead"));
			}
			cursor.close();
		}

		return is_read;

	}
	
	
	/**
	 * Builds a message from the row the cursor is currently on. The caller must position the
	 * cursor first, and the cursor is neither moved nor closed here.
	 */
	public static ECMessage packageMessage(Cursor cursor) {
		ECMessage message = null;
		long id = cursor.getLong(cursor.getColumnIndex("ID"));
		String from = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
		String msgId = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
		long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
		String data = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
		@SuppressWarnings("unused")
		int read = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
		int direction = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
		int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
		int status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));

		message = ECMessage.createECMessage(ECMessage.Type.NONE);
		// A stored NONE type is treated as text, so such rows still display their text column.
		if (msgType == ECMessage.Type.TXT.ordinal() || msgType == ECMessage.Type.NONE.ordinal()) {
			String conent = cursor.getString(cursor.getColumnIndexOrThrow("text"));
			message.setType(ECMessage.Type.TXT);
			ECTextMessageBody msgBody = new ECTextMessageBody(conent);
			message.setBody(msgBody);
		} else if (msgType == ECMessage.Type.CALL.ordinal()) {
			String conent = cursor.getString(cursor.getColumnIndexOrThrow("text"));
			ECCallMessageBody callBody = new ECCallMessageBody(conent);
			message.setType(ECMessage.Type.CALL);
			message.setBody(callBody);
		} else if (msgType == ECMessage.Type.LOCATION.ordinal()) {

			String conent = cursor.getString(cursor.getColumnIndexOrThrow("text"));
			message.setType(ECMessage.Type.LOCATION);

			// Location text is JSON with lat, lon and title fields. A JSON error is printed,
			// leaving the type LOCATION with no body set.
			try {
				JSONObject jsonObject = new JSONObject(conent);
				String lon = jsonObject.getString("lon");
				String lat = jsonObject.getString("lat");
				ECLocationMessageBody msgBody = new ECLocationMessageBody(
						Double.parseDouble(lat), Double.parseDouble(lon));
				msgBody.setTitle(jsonObject.getString("title"));
				message.setBody(msgBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
			String localPath = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
			if (msgType == ECMessage.Type.VOICE.ordinal()) {
				message.setType(ECMessage.Type.VOICE);
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
				// A voice message without a local file is built from its remote URL. Otherwise the
				// local file is used and the remote URL is kept alongside it.
				if (TextUtils.isEmpty(localPath)) {
					ECVoiceMessageBody voiceBody = new ECVoiceMessageBody(url);
					voiceBody.setDuration(duration);
					message.setBody(voiceBody);
				} else {
					ECVoiceMessageBody voiceBody = new ECVoiceMessageBody(new File(localPath), 0);
					voiceBody.setRemoteUrl(url);
					voiceBody.setDuration(duration);
					message.setBody(voiceBody);
				}

			} else if (msgType == ECMessage.Type.IMAGE.ordinal()
					|| msgType == ECMessage.Type.VIDEO.ordinal() || msgType == ECMessage.Type.FILE.ordinal()) {
				ECFileMessageBody fileBody = new ECFileMessageBody();
				if (msgType == ECMessage.Type.FILE.ordinal()) {
					message.setType(ECMessage.Type.FILE);
				} else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
					fileBody = new ECImageMessageBody();

					message.setType(ECMessage.Type.IMAGE);
				} else {
					fileBody = new ECVideoMessageBody();
					message.setType(ECMessage.Type.VIDEO);
				}
				fileBody.setLocalUrl(localPath);
				fileBody.setRemoteUrl(url);
				fileBody.setFileName(DemoUtils.getFileNameFormUserdata(data));
				message.setBody(fileBody);
			}

		}
		// Any msgType not handled above keeps type NONE and no body, but still gets its header
		// fields.
		message.setId(id);
		message.setFrom(from);
		message.setMsgId(msgId);
		message.setMsgTime(timestamp);
		message.setUserData(data);

		if (status == ECMessage.MessageStatus.SENDING.ordinal()) {
			message.setMsgStatus(ECMessage.MessageStatus.SENDING);
		} else if (status == ECMessage.MessageStatus.RECEIVE.ordinal()
				|| status == 4) {
			message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		} else if (status == ECMessage.MessageStatus.SUCCESS.ordinal()) {
			message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
		} else if (status == ECMessage.MessageStatus.FAILED.ordinal()) {
			message.setMsgStatus(ECMessage.MessageStatus.FAILED);
		}
		message.setDirection(getMessageDirect(direction));
		return message;
	}
	

	public static void registerMsgObserver(OnMessageChange observer) {
		// Observers registered here are the ones notified by insertIMessage and notifyMsgChanged.
		getInstance().registerObserver(observer);
	}

	public static void unregisterMsgObserver(OnMessageChange observer) {
		getInstance().unregisterObserver(observer);
	}

	public static void notifyMsgChanged(String sessionId) {
		// Lets other code raise the same change notification insertIMessage sends after a write.
		getInstance().notifyChanged(sessionId);
	}

	public static void reset() {
		// Releases the current instance's resources, then drops it so the next getInstance()
		// creates a new manager.
		getInstance().release();
		instance = null;
	}
}
