/*
 * Stores each search keyword as its own row with a text timestamp, and reads them back as a
 * de-duplicated list. Each public method takes the shared database from DBHelperUtil and releases
 * it in finally, so the open count stays balanced even when SQL fails. Exceptions are printed and
 * swallowed, so callers get an empty or partial list instead of an error.
 */
package com.zenlevio.tumour.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchHistoryTable {
	private static final String SEARCH_TABLE = "search";
	private static final String SEARCH_CONTENT = "content";
	private static final String SEARCH_TIME = "search_time";
	
	static void create(SQLiteDatabase db){
		db.execSQL("CREATE TABLE \"search\" (\n" +
				 "	\"id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,\n" +
				 "	\"content\" NVARCHAR NOT NULL,\n" +
				 "	\"search_time\" TIMESTAMP\n" +
				 ")");
	}
	
	/**
	 * Only drops the table; create must run afterwards for the table to exist again.
	 */
	static void upgrade(SQLiteDatabase db){
		db.execSQL("drop table if exists " + SEARCH_TABLE);
	}
	
	public synchronized static List<String> getSearchHistory(){
		List<String> result = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Grouping by content folds repeated searches into one entry, ordered by latest search
			// and then by how often it was searched: a at 10:00 and 10:05 plus b at 10:03 gives
			// [a, b].
			String sql = "SELECT\n" +
						 "	" + SEARCH_CONTENT + ",\n" +
						 "	max(" + SEARCH_TIME + ") AS last_time,\n" +
						 "	count(1) AS cnt\n" +
						 "FROM\n" +
						 "	" + SEARCH_TABLE + "\n" +
						 "GROUP BY\n" +
						 "	" + SEARCH_CONTENT + "\nORDER BY\n" +
						 "	last_time DESC,\n" +
						 "	cnt DESC";
			cursor = DBHelperUtil.getDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				for(int i = 0; i < cursor.getCount(); i++){
					cursor.moveToPosition(i);
					result.add(cursor.getString(cursor.getColumnIndex(SEARCH_CONTENT)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
			DBHelperUtil.closeDatabase();
		}
		return result;		
	}
	
	public synchronized static void insertSearchHistory(String keyword){
		try {
			SQLiteDatabase db = DBHelperUtil.getDatabase();
			ContentValues values = new ContentValues();
			values.put(SEARCH_CONTENT, keyword);
			
			// Fixed-width timestamps sort as text in time order, which max() and ORDER BY rely on;
			// SSSSSS pads milliseconds to six digits, so 123 ms becomes 000123.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
			values.put(SEARCH_TIME, format.format(new Date()));
			
			// A repeated keyword is added as a new row; the GROUP BY in getSearchHistory collapses
			// the duplicates.
			db.insert(SEARCH_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBHelperUtil.closeDatabase();
		}
	}
	
	public synchronized static void deleteAll(){
		Cursor cursor = null;
		try {
			String sql = "delete from " + SEARCH_TABLE;
			DBHelperUtil.getDatabase().execSQL(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
			DBHelperUtil.closeDatabase();
		}
	}

}
