/*
 * Records which stored image files belong to which chat message, one imginfo row per message.
 * getThumbImgInfo builds an unsaved record from a received image, insertImageInfo saves it and
 * sets its id, and updateImageInfo rewrites the row by that id. The getters read the paths back by
 * message id.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ImgInfo;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;

import java.io.File;

/**
 * The imginfo rows: which image files belong to which chat message.
 */
public class ImgInfoSqlManager extends AbstractSQLManager {

	/**
	 * One shared instance, built on first use and dropped by reset.
	 */
	private static ImgInfoSqlManager instance;

	public static ImgInfoSqlManager getInstance() {
		if (instance == null) {
			instance = new ImgInfoSqlManager();
		}
		return instance;
	}

	public ImgInfo getImgInfo(String msgId) {
		// Only the first row for a message is read, and null means the message has no image row.
		Cursor cursor = sqliteDB().query("imginfo", null, "msglocalid = ?", new String[] { msgId },
				null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ImgInfo imgInfo = new ImgInfo();
			imgInfo.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			imgInfo.setMsglocalid(msgId);
			imgInfo.setBigImgPath(cursor.getString(cursor.getColumnIndex("bigImgPath")));
			imgInfo.setThumbImgPath(cursor.getString(cursor.getColumnIndex("thumbImgPath")));
			return imgInfo;
		} finally {
			// The cursor is closed on every path, and the returned object holds only copied
			// values.
			cursor.close();
		}
	}

	/**
	 * The row for a received image whose thumbnail (or, without one, the image itself) has been
	 * downloaded to the body's local path.
	 */
	public ImgInfo getThumbImgInfo(ECMessage msg) {
		// The cast throws for any message whose body is not an image.
		ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
		ImgInfo imgInfo = new ImgInfo();
		imgInfo.setMsglocalid(msg.getMsgId());
		// Only the file name is stored, not its folder, so readers must know which folder holds
		// it.
		imgInfo.setThumbImgPath(new File(body.getLocalUrl()).getName());
		// The record has no id and is not saved, so the caller still has to insert it.
		return imgInfo;
	}

	public long insertImageInfo(ImgInfo imgInfo) {
		long id = sqliteDB().insert("imginfo", null, values(imgInfo));
		// The returned id is also written into the record, so a failed insert leaves -1 as its id.
		imgInfo.setId(id);
		return id;
	}

	public void updateImageInfo(ImgInfo imgInfo) {
		// The update matches by id, so the record must come from an insert or a read first.
		sqliteDB().update("imginfo", values(imgInfo), "ID = ?", new String[] { String.valueOf(imgInfo.getId()) });
	}

	private static ContentValues values(ImgInfo imgInfo) {
		ContentValues values = new ContentValues();
		values.put("msglocalid", imgInfo.getMsglocalid());
		values.put("bigImgPath", imgInfo.getBigImgPath());
		values.put("thumbImgPath", imgInfo.getThumbImgPath());
		// createtime is rewritten on every insert and update, so it holds the time of the last
		// write in milliseconds, stored as text.
		values.put("createtime", String.valueOf(System.currentTimeMillis()));
		return values;
	}

	public static void reset() {
		// After release the instance is dropped, so the next getInstance builds a new manager.
		getInstance().release();
		instance = null;
	}
}
