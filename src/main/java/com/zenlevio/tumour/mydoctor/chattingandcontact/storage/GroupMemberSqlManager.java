/*
 * Stores and reads chat group members in the SQLite table group_members, mostly scoped to the
 * signed-in user: most queries, updates and deletes filter on the userId column set to
 * UserManager's saved ID, and inserts stamp that ID into each row. Every static method reaches the
 * database through one lazily built instance and its sqliteDB(); reset releases that instance and
 * drops it, so the next call builds a fresh one. Writes go through insertGroupMember, which asks
 * isExitGroupMember whether the group, doctor and user row exists and then either inserts or hands
 * off to updateGroupMember. Errors are caught and printed, so callers get null, -1, false, an
 * empty bean or an empty list instead of an exception.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupMembersBean;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMemberSqlManager extends AbstractSQLManager {
	/**
	 * Private so the only instance is the one getInstance hands out.
	 */
	private GroupMemberSqlManager() {
	}

	private static final String TAG = "ECDemo.GroupMemberSqlManager";
	private static GroupMemberSqlManager sInstance;

	Object mLock = new Object();

	/**
	 * Creates the shared instance on first use; after reset has cleared sInstance, the next call
	 * creates a new one.
	 */
	private static GroupMemberSqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new GroupMemberSqlManager();
		}

		return sInstance;
	}

	/**
	 * 描述：删除所有群组成员.
	 * 
	 */
	public static void delAllMember() {
		// Passing a null database makes the two-argument form fall back to the shared instance's
		// database.
		delAllMember(null, null);
	}

	/**
	 * 描述：删除所有群组成员，sql为空时使用默认数据库.
	 * 
	 */
	public static void delAllMember(SQLiteDatabase sql, String groupId) {
		try {
			if (sql == null) {
				sql = getInstance().sqliteDB();
			}
			// With a null selection, delete removes every row of the table, for all groups and all
			// users.
			sql.delete("group_members", null, null);

		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}

	/**
	 * 描述：根据群Id获取成员的VoIP账号.
	 * 
	 * @param groupId
	 *            群id
	 * @return 成员的VoIP账号，无成员时为null
	 */
	public static ArrayList<String> getGroupMemberID(String groupId) {
		String sql = "select voipaccount from group_members where group_id =? and userId=?";
		// String.valueOf turns a null groupId into the text "null", which matches only rows whose
		// group_id holds that text.
		String[] args = new String[] { String.valueOf(groupId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = null;
		ArrayList<String> members = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			// members stays null when no row matches or the query throws, so callers must check
			// for null rather than for an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				members = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String member = cursor.getString(cursor
							.getColumnIndex("voipaccount"));
					members.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return members;
	}

	/**
	 * 描述：根据群Id获取成员信息.
	 * 
	 * @param groupId
	 *            群id
	 * @return 成员列表，无成员时为null
	 */
	public static ArrayList<GroupMembersBean> getGroupMembers(String groupId) {
		String sql = "select * from group_members where group_id =? and userId=?";
		String[] args = new String[] { String.valueOf(groupId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = null;
		ArrayList<GroupMembersBean> members = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0) {
				members = new ArrayList<GroupMembersBean>();
				while (cursor.moveToNext()) {
					// Only group, VoIP account, display name and head image are mapped; tel and
					// doctor id stay unset on these beans.
					GroupMembersBean member = new GroupMembersBean();
					member.setBelong(cursor.getString(cursor
							.getColumnIndex("group_id")));
					member.setVoipAccount(cursor.getString(cursor
							.getColumnIndex("voipaccount")));
					member.setDisplayName(cursor.getString(cursor
							.getColumnIndex("doctorName")));
					member.setHeadImage(cursor.getString(cursor
							.getColumnIndex("headimage")));
					members.add(member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return members;
	}
	
	
	/**
	 * 描述：获取当前用户的所有群成员.
	 * 
	 * @return 成员列表
	 */
	public static ArrayList<ArrangeContacts> getAllGroupMembers() {
		String sql = "select * from group_members where  userId=?";
		String[] args = new String[] { String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = null;
		// The list is created before the query, so no match or an error yields an empty list, not
		// null.
		ArrayList<ArrangeContacts> members = new ArrayList<ArrangeContacts>();
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0) {
				
				// Rows are not merged: a doctor saved in two groups appears twice in the result.
				while (cursor.moveToNext()) {
					ArrangeContacts member = new ArrangeContacts();
					member.setName(cursor.getString(cursor
							.getColumnIndex("doctorName")));
					member.setHeadimg(cursor.getString(cursor
							.getColumnIndex("headimage")));
					member.setDoctrorId(cursor.getString(cursor
							.getColumnIndex("doctorid")));
					members.add(member);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return members;
	}
	

	/**
	 * 描述：根据群成员的VoIP账号获取成员信息.
	 * 
	 * @param voip
	 *            成员的VoIP账号
	 * @return 成员信息，出错时为null
	 */
	public static GroupMembersBean getGroupMember(String voip) {
		String sql = "select * from group_members where voipaccount =? and userId=?";
		String[] args = new String[] { String.valueOf(voip),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = null;
		// Created before the query, so a voip with no matching row returns an empty bean; null
		// comes back only when the query throws.
		GroupMembersBean member = new GroupMembersBean();
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			// When one VoIP account is stored in several groups, each row overwrites the bean's
			// fields and the last row read wins.
			while (cursor.moveToNext()) {
				member.setBelong(cursor.getString(cursor
						.getColumnIndex("group_id")));
				member.setHeadImage(cursor.getString(cursor
						.getColumnIndex("headimage")));
				member.setTel(cursor.getString(cursor
						.getColumnIndex("tel")));
				member.setVoipAccount(cursor.getString(cursor
						.getColumnIndex("voipaccount")));
				member.setDisplayName(cursor.getString(cursor
						.getColumnIndex("doctorName")));
				member.setDoctorId(cursor
						.getString(cursor
						.getColumnIndex("doctorid")));
			}
			return member;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static void insertGroupMembers(List<GroupMembersBean> members) {
		// iterator() runs outside the try, so a null list throws; each member is inserted on its
		// own and its failure is caught, so later members are still tried and earlier inserts
		// stay.
		Iterator<GroupMembersBean> iterator = members.iterator();
		while (iterator.hasNext()) {
			try {
				insertGroupMember(iterator.next());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 描述：插入群组成员，已存在时改为更新.
	 * 
	 * @param member
	 *            the member
	 * @return 插入的行号，未插入时为-1
	 */
	public static long insertGroupMember(GroupMembersBean member) {
		// Stays -1 for a null member, for an error, and also when an existing row is updated,
		// since only the insert branch assigns it.
		long result = -1;
		if (member == null)
			return result;
		try {
			ContentValues values = new ContentValues();
			values.put("group_id",
					member.getBelong());
			values.put("doctorid",
					member.getDoctorId());
			values.put("voipaccount",
					member.getVoipAccount());
			values.put("tel",
					member.getTel());
			values.put(
					"headimage",
					member.getHeadImage());
			values.put("doctorName",
					member.getDisplayName());
			// Tags the row with the current user so the userId-filtered queries find it.
			values.put("userId", UserManager.getInstance().getSaveID());
			// Existence is keyed on group id, doctor id and user only; saving member D of group G
			// twice inserts once and updates on the second call, even if the VoIP account changed.
			if (!isExitGroupMember(member.getBelong(), member.getDoctorId())) {
				result = getInstance().sqliteDB().insert(
						"group_members", null, values);
			} else {
				// The update writes member.buildContentValues(), not the values built above, so
				// the columns changed depend on that bean method.
				updateGroupMember(member);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 描述：群组成员变更.
	 * 
	 * @param member
	 *            the member
	 * @return 更新的行数，出错时为-1
	 */
	public static int updateGroupMember(GroupMembersBean member) {
		int result = -1;
		try {
			// Matches the same three keys isExitGroupMember checks, so the row found there is the
			// one updated here.
			String sqlWhere = "group_id =? and doctorid=? and userId=?";
			String[] args = new String[] { String.valueOf(member.getBelong()),
					String.valueOf(member.getDoctorId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
			result = getInstance().sqliteDB().update(
					"group_members",
					member.buildContentValues(), sqlWhere, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 描述：获取是否存在该成员.
	 * 
	 * @return 是否存在
	 */
	public static boolean isExitGroupMember(String groupid, String doctorid) {
		Cursor cursor = null;
		String sql = "select voipaccount from group_members where group_id =? and doctorid=? and userId=?";
		String[] args = new String[] { String.valueOf(groupid), String.valueOf(doctorid),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor == null) {
				return false;
			}	
			// True when at least one row has this group, doctor and user.
			return cursor.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 描述：删除某群组的所有成员.
	 * 
	 * @param groupId
	 *            the group id
	 */
	public static void delAllMember(String groupId) {
		// Removes only the current user's rows for this group; other users' copies of the group
		// stay.
		String sqlWhere = "group_id =? and userId=?";
		String[] args = new String[] { String.valueOf(groupId),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		try {
			getInstance().sqliteDB().delete(
					"group_members", sqlWhere, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delAllMemberByUserID(String groupid) {
		// Same filter and effect as delAllMember(String).
		String sqlWhere = "group_id =? and userId=?";
		String[] args = new String[] { String.valueOf(groupid),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		try {
			getInstance().sqliteDB().delete(
					"group_members", sqlWhere, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 描述：删除某群组中的某个成员.
	 * 
	 * @param groupId
	 *            the group id
	 * @param doctorid
	 *            the doctor id
	 */
	public static void delMember(String groupId, String doctorid) {
		// Deletes one member of one group for the current user, matched by doctor id rather than
		// VoIP account.
		String sqlWhere = "group_id =? and doctorid=? and userId=?";
		String[] args = new String[] { String.valueOf(groupId), String.valueOf(doctorid),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		try {
			getInstance().sqliteDB().delete(
					"group_members", sqlWhere, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按VoIP账号删除某群组中的成员
	 */
	public static void delMember(String groupId, String[] voips) {
		// Builds an in(...) list with one placeholder per VoIP account; args starts with groupId
		// so its order lines up with the placeholders. For voips {"a","b"} the clause is "
		// group_id =? and voipaccount in(?,?)" with args [groupId, "a", "b"].
		StringBuilder sb = new StringBuilder("in(");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(groupId));
		for (String name : voips) {
			sb.append("?").append(",");
			args.add(String.valueOf(name));
		}

		// Replaces the trailing comma left by the loop with the closing parenthesis.
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
			sb.append(")");
		} else {
			sb.replace(0, sb.length(), "");
		}
		// This delete filters on group and VoIP account only, with no userId condition, so
		// matching rows of any user are removed.
		String sqlwhere = " group_id =? and voipaccount "
				+ sb.toString();
		try {
			getInstance().sqliteDB().delete(
					"group_members", sqlwhere, args.toArray(new String[args.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reset() {
		// Releases the database held by the current instance, then clears sInstance so later calls
		// start over.
		getInstance().release();
		sInstance = null;
	}
}
