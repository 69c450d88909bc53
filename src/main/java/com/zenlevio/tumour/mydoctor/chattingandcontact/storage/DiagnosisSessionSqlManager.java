/*
 * Manages rows of the diagnosis_session table, keyed by columnId, through static methods that
 * reach the database via one lazily built instance. Sessions are written from their own
 * buildValues output and read back field by field in queryAll, ordered by orderNum. isExist scans
 * every stored id instead of querying for one, and queryUpdateTime reads the newest updateTime.
 * reset releases and clears the shared instance.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断说明章节相关操作sql
 */
public class DiagnosisSessionSqlManager extends AbstractSQLManager{
    
	/**
	 * Null until the first getInstance call and again after reset.
	 */
	private static DiagnosisSessionSqlManager mInstance;
    
	public static DiagnosisSessionSqlManager getInstance() {
		if(mInstance == null) {
			mInstance = new DiagnosisSessionSqlManager();
		}
		return mInstance;
	}
	
	/**
	 * 插入一条诊断说明章节数据
	 * @param session
	 */
	public static long insert(DiagnosisSession session) {
		if(session == null)
			return -1;
		// Returns the new row id, or -1 for a null session or a failed insert.
		return getInstance().sqliteDB().insert("diagnosis_session", null, session.buildValues());
	}
	
	/**
	 * 插入多条诊断说明数据的章节
	 * @param sessions
	 */
	public static int insert(List<DiagnosisSession> sessions) {
		if(sessions == null)
			return 0;
		// Counts only rows whose insert returned an id, so null elements and failed inserts are
		// skipped; for three sessions with one null the result is 2.
		int count = 0;
		for (int i = 0,len = sessions.size(); i < len; i++) {
			long rowId = insert(sessions.get(i));
			if (rowId != -1) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * 删除一条诊断说明数据章节
	 * @param session
	 */
	public static long delete(DiagnosisSession session) {
		if(session == null)
			return -1;
		String where = "columnId=?";
		// Appending "" turns the id into text for binding.
		String[] whereValue = new String[]{session.getId() + ""};
		return getInstance().sqliteDB().delete("diagnosis_session", where, whereValue);
	}
	
	/**
	 * 更新一条诊断说明章节
	 * @param session
	 */
	public static long update(DiagnosisSession session) {
		if(session == null)
			return -1;
		String where = "columnId=?";
		String[] whereValue = new String[]{session.getId()+""};
		// Returns the number of rows changed; a session with no matching columnId gives 0.
		return getInstance().sqliteDB().update("diagnosis_session", session.buildValues(), where, whereValue);
	}
	
	/**
	 * 根据指定的ID判断该诊断说明章节是否存在
	 * @param session
	 */
	public static boolean isExist(DiagnosisSession session) {
		if(session != null) {
			// Reads every columnId in the table, each through getInt and back to a decimal string,
			// then checks membership in memory. The cost grows with the table, and the id is
			// matched by equals against that text, so a stored 12 matches "12".
			List<String> sessionIds = new ArrayList<String>();
			SQLiteDatabase sql = getInstance().sqliteDB();
			String queryStatement="select columnId from diagnosis_session";
			Cursor cursor = sql.rawQuery(queryStatement, null);
			if(cursor.moveToFirst()){
				do{
					int sessionId = cursor.getInt(cursor.getColumnIndex("columnId"));
					sessionIds.add(String.valueOf(sessionId));
				}while(cursor.moveToNext());
			}
			cursor.close();
			if(sessionIds.contains(session.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除所有数据
	 */
	public static int deleteAll() {
		return deleteAll(null);
	}
	
	/**
	 * 删除所有数据
	 * @param db
	 */
	public static int deleteAll(SQLiteDatabase db) {
		// Null falls back to the shared instance's database.
		if(db == null) {
			db = getInstance().sqliteDB();
		}
		return db.delete("diagnosis_session", null, null);
	}
	
	/**
	 * 查询最新的更新时间
	 */
	public static String queryUpdateTime() {
		String updateTime = null;
		SQLiteDatabase sql = getInstance().sqliteDB();
		// Sorting descending and taking only the first row yields the greatest updateTime under
		// SQLite ordering; the result is null when the table is empty.
		String queryStatement="select updateTime from diagnosis_session order by updateTime DESC";
		Cursor cursor = sql.rawQuery(queryStatement, null);
		if(cursor.moveToFirst()) {
			updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
		}
		cursor.close();
		return updateTime;
	}
	
	/**
	 * 查询所有的诊断说明章节
	 */
	public static List<DiagnosisSession> queryAll() {
		List<DiagnosisSession> mList = new ArrayList<DiagnosisSession>();
		SQLiteDatabase sql = getInstance().sqliteDB();
		// The highest orderNum comes first in the returned list.
		String queryString = "select * from diagnosis_session order by orderNum DESC";
		Cursor cursor = sql.rawQuery(queryString, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// columnId is read as a string here, while isExist reads it with getInt.
				String id = cursor.getString(cursor.getColumnIndex("columnId"));
				String name = cursor.getString(cursor.getColumnIndex("columnName"));
				String extra = cursor.getString(cursor.getColumnIndex("extra"));
				int orderNum = cursor.getInt(cursor.getColumnIndex("orderNum"));
				int deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
				String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
				
				DiagnosisSession session = new DiagnosisSession();
				session.setId(id);
				session.setName(name);
				session.setExtra(extra);
				session.setOrderNum(orderNum);
				session.setDeleteFlag(deleteFlag);
				session.setUpdateTime(updateTime);
				
				mList.add(session);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return mList;
	}
	
	/**
	 * Releases the current instance and clears it; if none exists, getInstance builds one first
	 * just to release it.
	 */
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
