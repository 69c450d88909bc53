/*
 * Stores friend-request records in the SQLite table "requstaddbuddy", one row per request id.
 * insertContacts and insertContact add a RequestAddBuddyBean only when its contact id is non-empty
 * and isExistence finds no row with that request_id, so repeated requests are skipped instead of
 * duplicated. getReqeustAddBuddys maps each row back into a bean, reading request_id into the
 * contact id, and the delete methods remove one request or all of them. Every call goes through
 * the lazily created singleton's sqliteDB().
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.RequestAddBuddyBean;

import java.util.ArrayList;
import java.util.List;

public class RequestAddBuddySqlManager extends AbstractSQLManager {
	private static RequestAddBuddySqlManager sInstance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	private static RequestAddBuddySqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new RequestAddBuddySqlManager();
		}

		return sInstance;
	}
	
	public static int delAllData() {
		return delAllData(null);
	}
	/**
	 * A null db falls back to the singleton's database; returns how many rows were removed.
	 */
	public static int delAllData(SQLiteDatabase db) {
		if(db == null) {
			db = getInstance().sqliteDB();
		}
		
		return db.delete("requstaddbuddy", null, null);
	}
	
	/**
	 * Only ids of rows actually inserted are collected, since skipped or failed inserts yield -1.
	 * An exception skips setTransactionSuccessful, so endTransaction rolls back the whole batch.
	 */
	public static ArrayList<Long> insertContacts(List<RequestAddBuddyBean> contacts) {
		ArrayList<Long> rows = new ArrayList<Long>();
		try {
			getInstance().sqliteDB().beginTransaction();
			for (RequestAddBuddyBean c : contacts) {
				long row = insertContact(c);
				if (row != -1) {
					rows.add(row);
				}
			}

			getInstance().sqliteDB().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().sqliteDB().endTransaction();
		}

		return rows;
	}
	
	private static long insertSystemNoticeContact() {
		RequestAddBuddyBean c = new RequestAddBuddyBean();
		c.setNickname("群组通知");
		return insertContact(c);
	}
	
	public static long insertContact(RequestAddBuddyBean addBuddyBean) {
		// Stays -1 for a null bean, an empty contact id or a request id already stored; inserting
		// the same bean twice gives a row id the first time and -1 the second.
		long row = -1;

		if(addBuddyBean != null && !TextUtils.isEmpty(addBuddyBean.getContactid()) && !isExistence(addBuddyBean.getContactid())) {
			row = getInstance().sqliteDB().insert("requstaddbuddy",
					null, addBuddyBean.buildContentValues());
		}

		return row;
	}
	
	public static boolean isExistence(String requestId) {
		String sql = "select * from requstaddbuddy where request_id =?";
		
		try {
			// The inner finally closes the cursor even when returning true; a query error is
			// printed and reported as not present.
			Cursor cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(requestId)});
			if(cursor != null) {
				try {
					if(cursor.getCount() > 0) {
						return true;
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return false;
	}
	
	public static ArrayList<RequestAddBuddyBean> getReqeustAddBuddys() {
		// Stays null when the table is empty or the query fails, so callers receive null rather
		// than an empty list.
		ArrayList<RequestAddBuddyBean> addBuddyBeans = null;
		String sql = "select * from requstaddbuddy ";
		try {
			Cursor cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0) {
				addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
				while(cursor.moveToNext()) {
					RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
					addBuddyBean.setContactid(cursor.getString(cursor.getColumnIndex("request_id")));
					addBuddyBean.setNickname(cursor.getString(cursor.getColumnIndex("requestname")));
					
					addBuddyBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
					addBuddyBean.setPicURL(cursor.getString(cursor.getColumnIndex("picurl")));
					addBuddyBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					addBuddyBean.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
					addBuddyBean.setDoctorNum(cursor.getString(cursor.getColumnIndex("doctorNum")));
					addBuddyBean.setHospitalName(cursor.getString(cursor.getColumnIndex("hospitalName")));
					addBuddyBean.setTitlenName(cursor.getString(cursor.getColumnIndex("titlenName")));
					addBuddyBean.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
					
					addBuddyBeans.add(addBuddyBean);
				}
			}
			// Reached only when reading finished without an exception.
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return addBuddyBeans;
	}
	
	public static int delRequestAddBuddy(String id) {
		int row;
		String whereClause = "request_id= ?";
		// Returns the number of rows removed, 0 when the id is unknown.
		String[] whereArgs = new String[] { id };
		row = getInstance().sqliteDB().delete(
				"requstaddbuddy", whereClause, whereArgs);

		return row;
	}
	
}
