/*
 * Stores, looks up and deletes chat contacts in the SQLite "contacts" table through a lazily
 * created singleton whose inherited sqliteDB() supplies the database. Every public method is
 * static and reaches the database through getInstance(), so the first call of any of them creates
 * the instance. Many queries are scoped to the current user through UserManager's saved id, while
 * isExitEcontact, the one-argument isExistence and getContact(String) match contact_id across all
 * users. Writes funnel through insertContact, which turns into updatecontact when the contact
 * already exists for the current user. reset releases the database and drops the instance, so the
 * next call builds a fresh one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 联系人数据表Sqlite数据库{@link ECContacts}包装类处理</p>
 */
public class ContactSqlManager extends AbstractSQLManager {
	/**
	 * Single shared instance, null until the first getInstance() call and again after reset().
	 */
	private  static  ContactSqlManager mInstance;

	/**
	 * Creates the instance on first use and returns the same one afterwards, until reset() clears
	 * it.
	 */
	public  static  ContactSqlManager getInstance(){
		if(mInstance==null){
			mInstance=new ContactSqlManager();
		}
		return mInstance;
	}

	/**
	 * 批量处理联系人数据到数据库中</p>
	 */
	public static ArrayList<Long> insertContacts(List<ECContacts> contacts) {
		// Holds row IDs from new inserts and update counts from existing contacts, because
		// insertContact returns either. Failed contacts returning -1 are skipped.
		ArrayList<Long> ids = new ArrayList<Long>();
		// An exception stops the loop, and the ids gathered so far are still returned. For
		// example, a failure on the third of five contacts returns at most two entries.
		try {
			for(ECContacts c : contacts) {
				long rawID = insertContact(c);
				if(rawID != -1) {
					ids.add(rawID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * 插入系统信息</p>
	 */
	public static long insertSystemNoticeContact() {
		// Fixed contact id for the system notice entry. It goes through insertContact, so calling
		// this again updates the row instead of adding a duplicate for the same user.
		ECContacts c = new ECContacts("84758200000000");
		c.setNickname("小医");
		c.setDoctorid("groupMember");
		c.setHeadurl("doctorImg");
		return insertContact(c);
	}
	
	/**
	 * 删除联系人数据</p>
	 */
	public static int deleteAll() {
		return deleteAll(null);
	}
	
	/**
	 * 删除联系人数据</p>
	 * 
	 * @param sql 数据库，为空时使用默认数据库
	 */
	public static int deleteAll(SQLiteDatabase sql) {
		if(sql == null) {
			sql = getInstance().sqliteDB();
		}
		// Only rows flagged '0' are removed, and this covers every user, because no userid
		// condition is applied.
		String whereClause = "deleteflag ='0'";
		return sql.delete("contacts", whereClause, null);
	}
	
	/**
	 * Reads every row of the current user and writes each back through updatecontact. The rebuilt
	 * contact carries only these five columns, and the update matches on contact_id and the same
	 * user id.
	 */
	public static void queryAllData() {
		Cursor cursor = null;
		String sql = "select * from contacts where userid= ?";
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
			// Returns early on an empty result, so no update runs when the current user has no
			// contacts.
			if(cursor == null || cursor.getCount() <= 0) {
				return ;
			}
			if(!cursor.moveToFirst()) {
				return ;
			}
			do {
				ECContacts c = new ECContacts(cursor.getString(cursor.getColumnIndex("contact_id")));
				c.setNickname(cursor.getString(cursor.getColumnIndex("username")));
				c.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				c.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				c.setType(cursor.getInt(cursor.getColumnIndex("type")));
				updatecontact(c);
			} while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * 插入联系人对象到数据库中</p>
	 * 
	 * @param contact 等待保存的联系人对象
	 * @return 联系人保存后插入到数据库表后的ID，已存在时返回更新的行数，如果返回-1表示插入失败
	 */
	public static long insertContact(ECContacts contact) {
		// A null contact or an empty contact id returns -1 without touching the database.
		if(contact == null || TextUtils.isEmpty(contact.getContactid())) {
			return -1;
		}
		// Existence is checked only for the current user (iscache false). A contact stored under
		// another user therefore gets a new row here, while one already stored for this user is
		// updated, and the update count is returned as the result.
		if(isExistence(contact.getContactid(), false)) {
			return updatecontact(contact);
		}
		return getInstance().sqliteDB().insert("contacts", null, contact.buildContentValues());
	}

	/**
	 * 检查联系人voip是否存在
	 */
	public static boolean isExitEcontact(String voip)
	{
		// Matches contact_id in any user's rows, so a contact saved only for another user still
		// counts as present.
		String sql = "select * from contacts where contact_id =?";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(voip)});
			if(cursor == null || cursor.getCount() <= 0) {
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	
	
	/**
	 * 检测联系人是否存在</p>
	 * 
	 * @param contactid 联系人voip帐号
	 * @return 如果存在返回true，否则返回false
	 */
	public static boolean isExistence(String contactid, boolean iscache) {
		String sql = null;
		String[] args = null;
		// With iscache true the check spans all users. Otherwise it also requires the userid to
		// equal the current saved id.
		if(iscache) {
			 sql = "select * from contacts where contact_id =?";
			 args = new String[]{String.valueOf(contactid)};
		}else {
			sql = "select * from contacts where contact_id =? and userid=?";
			args = new String[]{String.valueOf(contactid), String.valueOf(UserManager.getInstance().getSaveID())};
		}
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if(cursor == null) {
				return false;
			}
			// Any number of matching rows above zero counts as present. Duplicates are not
			// reported.
			if(cursor.getCount() > 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {

			if(cursor != null) {

				cursor.close();
			}
		}
		return false;
	}
	/**
	 * 检测联系人是否存在</p>
	 * 
	 * @param contactid 联系人voip帐号
	 * @return 如果存在返回true，否则返回false
	 */
	public static boolean isExistence(String contactid) {

		// Same check as isExistence(contactid, true).
		String sql = "select * from contacts where contact_id =?";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(contactid)});

			if(cursor == null || cursor.getCount() <= 0) {
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 根据联系人的id来获取联系人备注</p>
	 * 
	 * @param idArray 等待查询的联系人id
	 * @return 将查询的结果通过{@link java.lang.String}集合返回
	 */
	public static ArrayList<String> getContactRemark(String[] idArray) {
		Cursor cursor = null;
		try {
			// Builds one placeholder per id, for example three ids give "(?,?,?)", so the values
			// are bound instead of spliced into the SQL text.
			StringBuilder sb = new StringBuilder("(");
			String sql = "select username from contacts where contact_id in ";
			// A null idArray throws here, and the catch below turns that into a null result.
			String[] args = new String[idArray.length];
			for(int i = 0 ; i < idArray.length ; i++) {
				sb.append("?");
				args[i] = String.valueOf(idArray[i]);
				if(i != (idArray.length-1)) {		
					sb.append(",");
				}
			}
			sb.append(")");
			cursor = getInstance().sqliteDB().rawQuery(sql + sb.toString(), args);
			// No match returns null rather than an empty list, so callers must handle null both
			// here and on failure.
			if(cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			ArrayList<String> rcs= new ArrayList<String>();
			while(cursor.moveToNext()) {
				// Column 0 is username, the only selected column. Result order follows the query
				// and not the order of idArray.
				rcs.add(cursor.getString(0));
			}
			cursor.close();
			return rcs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/** 
	 * 查询数据库所有的联系人</p>
	 * 
	 * @return 将查询的联系人对象装载到集合{@link java.util.ArrayList}中
	 */
	public static ArrayList<ECContacts> getContacts(String usId ) {
		ArrayList<ECContacts> contacts = new ArrayList<ECContacts>();
		Cursor cursor = null;

		try {
			// Only rows of the given user with deleteflag '0' are listed.
			cursor = getInstance().sqliteDB().query("contacts",
					new String[]{"ID", "username", "contact_id", "headurl", "phone", "hospitalName",
							"departmentName", "titlenName", "workTime", "goodAtField", "doctorNum", "type", "doctorId",
							"userid"},
					"userid= ? and deleteflag = '0'", new String[]{usId},null ,null, null, null);
			if(cursor == null || cursor.getCount() <= 0) {
				return contacts;
			}
			String contactId="";//聊天的id
			while(cursor.moveToNext()) {
				contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
				// This fixed group contact id is skipped, so it never appears in the list.
				if("ec_group@yuntongxun.com".equals(contactId))
				{
					continue;
				}

				ECContacts c = new ECContacts(contactId);
				c.setNickname(cursor.getString(cursor.getColumnIndex("username")));
				c.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				c.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				c.setHospitalName(cursor.getString(cursor.getColumnIndex("hospitalName")));
				c.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));
				c.setTitlenName(cursor.getString(cursor.getColumnIndex("titlenName")));
				c.setWorkTime(cursor.getString(cursor.getColumnIndex("workTime")));
				c.setGoodAtField(cursor.getString(cursor.getColumnIndex("goodAtField")));
				c.setDoctorNum(cursor.getString(cursor.getColumnIndex("doctorNum")));
				c.setType(cursor.getInt(cursor.getColumnIndex("type")));
				c.setDoctorid(cursor.getString(cursor.getColumnIndex("doctorId")));
				c.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
				// Leaves out the row whose contact id equals the logged-in user's own account, so
				// the user is not listed as their own contact.
				if(!cursor.getString(cursor.getColumnIndex("contact_id")).equals(UserManager.getInstance().getVoipAccount())){
					contacts.add(c);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}
	/**
	 * 查询数据库所有的联系人医生端</p>
	 * 
	 * @return 将查询的联系人对象装载到集合{@link java.util.ArrayList}中
	 */
	public static ArrayList<ArrangeContacts> getArrangeContacts(String usId ) {
		ArrayList<ArrangeContacts> contacts = new ArrayList<ArrangeContacts>();
		Cursor cursor = null;

		try {
			// Same filter as getContacts, but neither the group id nor the user's own account is
			// excluded here.
			cursor = getInstance().sqliteDB().query("contacts",
					new String[]{"ID", "username", "contact_id", "headurl", "phone", "hospitalName",
							"departmentName", "titlenName", "workTime", "goodAtField", "doctorNum", "type", "doctorId",
							"userid"},
					"userid= ? and deleteflag = '0'", new String[]{usId},null ,null, null, null);
			if(cursor == null || cursor.getCount() <= 0) {
				return contacts;
			}
			while(cursor.moveToNext()) {
				ArrangeContacts c=new ArrangeContacts();
				c.setName(cursor.getString(cursor.getColumnIndex("username")));
				c.setHeadimg(cursor.getString(cursor.getColumnIndex("headurl")));
				c.setHospital(cursor.getString(cursor.getColumnIndex("hospitalName")));
				c.setDoctrorId(cursor.getString(cursor.getColumnIndex("doctorId")));
				c.setDepartment(cursor.getString(cursor.getColumnIndex("departmentName")));
				c.setTitleName(cursor.getString(cursor.getColumnIndex("titlenName")));
				c.setRlVoip(cursor.getString(cursor.getColumnIndex("contact_id")));
				contacts.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}
	/**
	 * 根据联系人id查询联系人</p>
	 * 
	 * @param rawID 联系人id
	 * @return 如果查询不到此联系人对象，则返回空
	 */
	public static ECContacts getContact(long rawID) {
		ECContacts c = null;
		// -1 is the failure value from insertContact, so it is turned away without a query.
		if(rawID == -1) {
			return c;
		}
		Cursor cursor = null;
		try {
			// SQLite column names are case-insensitive, so "id=?" matches the ID column. Columns
			// are read by position in the order given in this projection.
			cursor = getInstance().sqliteDB().query("contacts", 
					new String[]{"ID","username","contact_id","headurl"},
					"id=?",new String[]{String.valueOf(rawID)},null,null,null,null);
			if(cursor != null) {
				// If several rows match, the last one wins.
				while(cursor.moveToNext()) {
					c = new ECContacts(cursor.getString(2));
					c.setNickname(cursor.getString(1));
					c.setHeadurl(cursor.getString(3));
					c.setId(cursor.getInt(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}

	/**
	 * 根据联系人id查询联系人</p>
	 * 
	 * @param contactId 联系人contactId
	 * @return 如果查询不到此联系人对象，则返回空
	 */
	public static ECContacts getContact(String contactId) {
		ECContacts c = null;
		if(TextUtils.isEmpty(contactId)) {
			return c;
		}
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("contacts", 
					new String[]{"ID","username","contact_id","headurl"},
					"contact_id=?",new String[]{contactId},null,null,null,null);
			// Matches contact_id across all users. With duplicates the last row is returned, and
			// unlike getContact(long) the row ID is not set.
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					c = new ECContacts(cursor.getString(cursor.getColumnIndex("contact_id")));
					c.setNickname(cursor.getString(cursor.getColumnIndex("username")));
					c.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return c;
	}
	/**
	 * 查看用户是否是好友
	 */

	public static boolean isWhetheFriends(String contactId) {
		if(TextUtils.isEmpty(contactId)) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts as a friend only when a row exists for this contact under the current user
			// with deleteflag '0'.
			cursor = getInstance().sqliteDB().query("contacts",
					new String[]{"ID","username","contact_id","headurl"},
					"contact_id=? and  userid= ? and deleteflag = ?",new String[]{contactId,UserManager.getInstance().getSaveID(),"0"},null,null,null,null);
			if(cursor != null && cursor.getCount()>0){
				while(cursor.moveToNext()) {

					// Returns on the first row. The finally block still closes the cursor.
					return true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return false;



	}

	/**
	 * 根据昵称查询联系人</p>
	 *
	 * @param nikeName 联系人昵称
	 * @return 如果查询不到此联系人对象，则返回空
	 */
	public static ECContacts getContactLikeUsername(String nikeName) {
		ECContacts c = null;
		if(TextUtils.isEmpty(nikeName)) {
			return c;
		}
		Cursor cursor = null;
		try {
			// The nickname is passed to LIKE as it is. Without % or _ it acts as an equality match
			// that ignores ASCII case, and any wildcards in the input act as patterns. With
			// several matches the last row is returned.
			cursor = getInstance().sqliteDB().query("contacts",
					new String[]{"ID","username","contact_id","headurl"},
					"username LIKE ?",new String[]{nikeName},null,null,null,null);
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					c = new ECContacts(cursor.getString(2));
					c.setNickname(cursor.getString(1));
					c.setHeadurl(cursor.getString(3));
					c.setId(cursor.getInt(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
		return c;
	}
	/**
	 * 转换到新的数据库</p>
	 */
	public static void getPatients() {
		Cursor cursor = null;
		// Selects legacy rows that have no userid.
		String sql = "select * from contacts where  userid is null ";
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if(cursor == null || cursor.getCount() <= 0) {
				return ;
			}
			while(cursor.moveToNext()) {
				ECContacts c = new ECContacts(cursor.getString(cursor.getColumnIndex("contact_id")));
				c.setNickname(cursor.getString(cursor.getColumnIndex("username")));
				c.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				c.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				// Each copied contact is tagged with this fixed userid and handed to
				// DoctorContactSqlManager. The original rows stay in this table.
				c.setUserId("groupMember");
				DoctorContactSqlManager.insertContact(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if(cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * The parameter is matched against the phone column, and only the current user's rows are
	 * deleted. Returns the number of rows removed.
	 */
	public static int delContactsByPhone(String id) {

		int result = getInstance().sqliteDB().delete("contacts",
				"phone= ? and userid= ?", new String[]{id, UserManager.getInstance().getSaveID()});
		return result;
	}

	/**
	 * 删除联系人信息</p>
	 */
	public static int delContactsById(String usId) {

		// Removes every row of the given user, whatever its deleteflag, unlike deleteAll.
		int result = getInstance().sqliteDB().delete("contacts",
				"userid= ?", new String[]{usId});
		return result;
	}
	/**
	 * Returns -1 for a null contact or an empty id. Otherwise it returns the number of rows
	 * updated, which is 0 when the contact has no row for the current user.
	 */
	public static int updatecontact(ECContacts contact){
		int result=-1;
		if(contact == null || TextUtils.isEmpty(contact.getContactid())) {

			return result;
		}

		ContentValues cv = contact.buildContentValues();
		String sql="contact_id = ? and userid= ? ";
		String arrayparams[]=new String[]{contact.getContactid(), UserManager.getInstance().getSaveID()};
		result = getInstance().sqliteDB().update("contacts", cv,sql,arrayparams );
		return result;
	}

	public static  void  reset(){
		// Releases the database first. Clearing the field then makes the next getInstance() create
		// a new instance.
		getInstance().release();
		mInstance=null;
	}
}
