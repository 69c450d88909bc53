/*
 * Keeps a local SQLite table, doctorWorkgroups, of the current user's doctor work groups, scoped
 * by the patientsid column set from UserManager's saved ID. All methods are static and reach the
 * database through a lazily created singleton. Writes go through insertGroup, which updates a row
 * when the group already exists for this user and inserts it otherwise, giving new rows a head
 * image flag from 1 to 6. onUpgradeHeadImgFlag later recomputes those flags for a whole group
 * type. Reads return beans, ID lists or a raw cursor, and the observer methods and reset pass
 * through to the inherited instance.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class DoctorWorkgroupsSqlManager extends AbstractSQLManager {

	/**
	 * Created on first use by getInstance and cleared by reset, so the next call builds a fresh
	 * instance.
	 */
	private static DoctorWorkgroupsSqlManager sInstance;
    /**
     * Used only by insertGroupInfos, to keep one batch from interleaving with another.
     */
    Object mLock = new Object();

    private DoctorWorkgroupsSqlManager() {
    }

    private synchronized static DoctorWorkgroupsSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new DoctorWorkgroupsSqlManager();
        }

        return sInstance;
    }

    /**
     * 删除所有的群
     */
    public static int delAllGroups() {
        return delAllGroups(null);
    }

    /**
     * 删除所有的群
     */
    public static int delAllGroups(SQLiteDatabase sql) {
        // With a null where clause, SQLiteDatabase.delete removes every row and returns how many
        // it removed.
        int result = -1;
        // A caller may pass its own database handle; otherwise the singleton's handle is used.
        if (sql == null) {
            sql = getInstance().sqliteDB();
        }

        result = sql.delete("doctorWorkgroups", null, null);
        return result;
    }

    /**
     * 获取所有群组
     * <p/>
     * return cursor
     */
    public static Cursor getGroupCursor() {
        // The caller owns the returned cursor and must close it; it stays null if the query
        // throws.
        Cursor cursor = null;
        try {
            // Joined groups (joined = 1) sort ahead of unjoined ones, and newer rows come first
            // within each set.
            String sqlStr = "select groupid, name, type, count ,permission ,joined from doctorWorkgroups order by joined desc , create_date desc";

            cursor = getInstance().sqliteDB().rawQuery(sqlStr, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * 获取所有群组
     * <p/>
     * return List<GroupsBean>
     */
    public static List<GroupsBean> getJoinGroups() {
        List<GroupsBean> list = new ArrayList<GroupsBean>();
        Cursor cursor = null;
        try {
            // Only chat groups ('1') that have no groupsChatId and are not deleted. Rows whose
            // deleteflag is NULL are also left out, because NULL <> '1' is not true in SQL.
            String sqlStr = "select * from doctorWorkgroups where deleteflag <> '1' and groupChatting='1' and groupsChatId is null and patientsid=? order by create_date desc";
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
            // An empty result or an exception both give an empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GroupsBean group = new GroupsBean();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setHospitalName(cursor.getString(cursor.getColumnIndex("hospitalName")));
                    group.setGroupIdSer(cursor.getString(cursor.getColumnIndex("groupIdSer")));
                    group.setHeadImgFlag(cursor.getInt(cursor.getColumnIndex("headImgFlag")));
                    group.setGroupDepartment(cursor.getString(cursor.getColumnIndex("groupDepartment")));
                    list.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * 获取所有群组供选
     * <p/>
     * return List<ArrangeContacts>
     */
    public static List<ArrangeContacts> getArrangeContacts() {
        List<ArrangeContacts> list = new ArrayList<ArrangeContacts>();
        Cursor cursor = null;
        try {
            // Unlike getJoinGroups this keeps rows that have a groupsChatId, and it fills the
            // contact's group ID from groupIdSer rather than groupid.
            String sqlStr = "select * from doctorWorkgroups where deleteflag <> '1' and groupChatting ='1' and patientsid=? order by create_date desc";
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ArrangeContacts group = new ArrangeContacts();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupIdSer")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setDepartment(cursor.getString(cursor.getColumnIndex("groupDepartment")));
                    group.setHospital(cursor.getString(cursor.getColumnIndex("hospitalName")));
                    group.setHeadImgFlag(cursor.getInt(cursor.getColumnIndex("headImgFlag")));
                    list.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 批量插入GroupInfo
     */
    public static ArrayList<Long> insertGroupInfos(List<GroupsBean> contentGroups) {
        // For each group, the result holds either the new row ID from an insert or the count of
        // updated rows from an update; -1 results are dropped.
        ArrayList<Long> ids = new ArrayList<Long>();

        if (contentGroups == null)
            return ids;

        try {
            // The lock is held for the whole loop. Each insertGroup call also takes the class
            // lock, because that method is static synchronized.
            synchronized (getInstance().mLock) {
                for (GroupsBean groupInfo : contentGroups) {
                    // The inner catch lets one failing group be skipped while the rest of the
                    // batch is still written.
                    try {
                        long id = insertGroup(groupInfo);
                        if (id != -1) {
                            ids.add(Long.valueOf(id));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * 插入GroupInfo
     */
    public synchronized static long insertGroup(GroupsBean group) {
        long id = -1;
        // A null bean or an empty groupId writes nothing and returns -1.
        if (group == null || TextUtils.isEmpty(group.getGroupId()))
            return id;

        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("groupid", group.getGroupId());
            // Only non-empty fields are put, so an update leaves existing columns untouched when
            // the bean has no value for them.
            if (!StringUtils.isEmpty(group.getName()))
                values.put("name", group.getName());

            if (!StringUtils.isEmpty(group.getGroupIdSer()))
                values.put("groupIdSer", group.getGroupIdSer());

            if (!StringUtils.isEmpty(group.getDateCreated()))
                values.put("create_date", group.getDateCreated());

            // patientsid is always written, tying the row to the user who is logged in.
            values.put("patientsid", UserManager.getInstance().getSaveID());

            if (!StringUtils.isEmpty(group.getDeleteFlag()))
                values.put("deleteflag", group.getDeleteFlag());

            if (!StringUtils.isEmpty(group.getGroupDepartment()))
                values.put("groupDepartment", group.getGroupDepartment());

            if (!StringUtils.isEmpty(group.getHospitalName()))
                values.put("hospitalName", group.getHospitalName());

            if (!StringUtils.isEmpty(group.getGroupsChatId()))
                values.put("groupsChatId", group.getGroupsChatId());

            if (!StringUtils.isEmpty(group.getIsChattingGroup()))
                values.put("groupChatting", group.getIsChattingGroup());

            if (!StringUtils.isEmpty(group.getRlGroupIdOld()))
                values.put("rlGroupIdOld", group.getRlGroupIdOld());

            // If the group exists, the method returns the number of rows updated, not a row ID,
            // and the stored headImgFlag is kept.
            if (isExitGroup(group.getGroupId())) {
                return getInstance().sqliteDB().update(
                        "doctorWorkgroups",
                        values,
                        "groupid = ?and patientsid=?",
                        new String[]{group.getGroupId(), UserManager.getInstance().getSaveID()});
            }

            // The flag is computed before this insert, from rows already stored. For example, 6
            // existing rows of this type give 6 % 6 + 1 = 1, and 2 rows give 3.
            values.put("headImgFlag", getAllGroupByIsGroupChat(group.getIsChattingGroup()));
            id = getInstance().sqliteDB().insert("doctorWorkgroups", null, values);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return from the update branch.
            if (values != null)
                values.clear();
        }
        return id;
    }

    /**
     * 更新群组头像标记
     */
    public synchronized static void onUpgradeHeadImgFlag(String str) {
        // "1" selects only groupChatting '1'. Any other value also matches 'B' and NULL, so those
        // rows are renumbered together with it.
        String sqlStr;
        if (str.equals("1"))
            sqlStr = "select groupid,groupChatting from doctorWorkgroups where  groupChatting = ? and patientsid=?";
        else
            sqlStr = "select groupid,groupChatting from doctorWorkgroups where  (groupChatting = ? or groupChatting = 'B' or groupChatting is null ) and patientsid=?";

        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{str, String.valueOf(UserManager.getInstance().getSaveID())});
            int totol = cursor.getCount();
            // Positions count down from total − 1 to 0 in cursor order. With 3 rows the flags
            // become 3, 2, 1, so the first row gets the highest flag.
            int initPostion = totol;
            if (cursor != null && totol > 0) {
                while (cursor.moveToNext()) {
                    --initPostion;
                    GroupsBean group = new GroupsBean();
                    String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                    String isChatting = cursor.getString(cursor.getColumnIndex("groupChatting"));
                    group.setGroupId(groupId);
                    group.setIsChattingGroup(isChatting);
                    // Each matching row is rewritten one at a time, and each call repeats the
                    // existence check.
                    insertToDatabase(group, initPostion, totol);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sets headImgFlag for an existing group from its position; the return value is the updated
     * row count, or -1 for a null bean or empty groupId.
     */
    public static long insertToDatabase(GroupsBean group, int postion, int totol) {
        long id = -1;
        if (group == null || TextUtils.isEmpty(group.getGroupId()))
            return id;

        ContentValues values = null;
        try {
            values = new ContentValues();
            // The rows passed in by onUpgradeHeadImgFlag come from this table, so this branch is
            // the one normally taken.
            if (isExitGroup(group.getGroupId())) {
                values.put("headImgFlag", getonUpgradeHeadImgFlagGroupChat(group.getIsChattingGroup(), postion, totol));
                return getInstance().sqliteDB().update(
                        "doctorWorkgroups",
                        values,
                        "groupid = ?and patientsid=?",
                        new String[]{group.getGroupId(), UserManager.getInstance().getSaveID()});
            }
            id = getInstance().sqliteDB().insert("doctorWorkgroups", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null)
                values.clear();
        }
        return id;
    }

    /**
     * 根据位置计算群组头像标记
     */
    public synchronized static int getonUpgradeHeadImgFlagGroupChat(String str, int postion, int totol) {
        // The group type argument does not affect the result; only position and total do.
        if (StringUtils.isEmpty(str)) {

        }
        int tempNew = 0;
        // With total > 0 the flag is position % 6 + 1, always in 1..6; position 7 gives 7 % 6 + 1
        // = 2. A total of 0 or less gives 1.
        if (totol > 0) {
            try {
                int headImgFlag = postion % 6;
                tempNew = headImgFlag + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tempNew = 1;
        }

        return tempNew;
    }

    /**
     * 查询群组是否存在
     */
    public static boolean isExitGroup(String groupID) {
        // The check is scoped to the current user, so the same groupid stored for another
        // patientsid counts as absent.
        String sqlStr = "select groupid from doctorWorkgroups where groupid =? and patientsid=?";

        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(groupID), String.valueOf(UserManager.getInstance().getSaveID())});
            // Returns true as soon as one row matches. No row, a null cursor or an exception all
            // end in false.
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * 未加入群组
     */
    public static int updateUNJoin(String groupId) {
        // Marks the group as not joined by writing joined = 0 for the current user's row.
        return updateJoinStatus(groupId, false);
    }


    /**
     * 更新群的状态（加入或未加入）
     */
    public static int updateJoinStatus(String groupId, boolean isJoined) {
        int index = -1;

        try {
            ContentValues values = new ContentValues();
            // joined is stored as 1 or 0. The method returns the number of rows changed, or -1 if
            // the update throws.
            values.put("joined", (isJoined ? 1 : 0));
            index = getInstance().sqliteDB().update(
                    "doctorWorkgroups",
                    values,
                    "groupid = ?and patientsid=?",
                    new String[]{groupId, UserManager.getInstance().getSaveID()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 根据群组ID删除对应的group
     */
    public static int delGroup(String groupId) {
        int index = -1;

        try {
            // Removes only the current user's row for this groupid and returns the count removed,
            // or -1 on an exception.
            index = getInstance().sqliteDB().delete(
                    "doctorWorkgroups", "groupid = ? and patientsid=?",
                    new String[]{groupId, UserManager.getInstance().getSaveID()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }


    /**
     * 获取所有群组ID
     *
     * @return List<String>
     */
    public static List<String> getAllGroupId() {
        List<String> groupsId = new ArrayList<String>();
        String sqlStr = "select groupid from doctorWorkgroups where  patientsid=?";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
            // A cursor that holds rows whose groupid is empty still produces a list without those
            // entries.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String groupid = cursor.getString(0);
                    if (!TextUtils.isEmpty(groupid))
                        groupsId.add(groupid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupsId;
    }

    /**
     * 根据群组状态获取群组ID，是否已经加入群标记位
     */
    public static List<String> getAllGroupIdBy(boolean isJoined) {
        List<String> groupsId = new ArrayList<String>();
        // Only the literal 1 or 0 is concatenated into the SQL, so the user ID is still bound as a
        // parameter.
        String sqlStr = "select groupid from doctorWorkgroups where joined = " + (isJoined ? 1
                : 0) + " and patientsid=?";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String groupid = cursor.getString(0);
                    if (!TextUtils.isEmpty(groupid))
                        groupsId.add(groupid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupsId;
    }

    /**
     * 根据群组ID获取群组详细信息
     */
    public static GroupsBean getECGroup(String groupId) {
        Cursor cursor = null;
        try {
            // Values are read by position in this select list: 0 name, 1 type, 2 count, 5 declared
            // and 6 owner.
            String sqlStr = "select name, type, count ,permission ,joined ,declared ,owner from doctorWorkgroups where groupid = ? and patientsid=?";
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(groupId), String.valueOf(UserManager.getInstance().getSaveID())});

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is used. Null is returned when there is no row or
                // the query throws.
                cursor.moveToFirst();
                GroupsBean group = new GroupsBean();
                group.setGroupId(groupId);
                group.setName(cursor.getString(0));
                group.setGroupType(cursor.getInt(1));
                group.setCount(cursor.getInt(2));
                group.setDeclare(cursor.getString(5));
                group.setOwner(cursor.getString(6));

                return group;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 根据老 的融联groupid，获取群ChatId和Rlid
     */
    public static GroupsBean getNewRLGroupByOldRLGroup(String oldRlGroupID) {
        // Always returns a bean. When no row has this rlGroupIdOld, its fields stay unset rather
        // than the method returning null.
        GroupsBean group = new GroupsBean();
        Cursor cursor = null;
        try {
            // If several rows share the old ID, the first row the cursor returns wins.
            String sqlStr = "select * from doctorWorkgroups where rlGroupIdOld = ? and patientsid=?";
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(oldRlGroupID), String.valueOf(UserManager.getInstance().getSaveID())});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String groupIdSer = cursor.getString(cursor.getColumnIndex("groupIdSer"));
                String rlGroupId = cursor.getString(cursor.getColumnIndex("groupsChatId"));
                String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                group.setGroupsChatId(rlGroupId);
                group.setGroupIdSer(groupIdSer);
                group.setGroupId(groupId);
                group.setRlGroupIdOld(oldRlGroupID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return group;
    }

    /**
     * 根据融联groupid，获取群ChatId和serverid
     */
    public static GroupsBean getGroupIdSer(String rlGroupID) {
        // Looks the row up by the groupid column and copies only groupIdSer and groupsChatId.
        // Other fields stay unset, and the bean is empty when no row matches.
        GroupsBean groupIdSer = new GroupsBean();
        Cursor cursor = null;
        try {
            String sqlStr = "select * from doctorWorkgroups where groupid = ? and patientsid=?";
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{String.valueOf(rlGroupID), String.valueOf(UserManager.getInstance().getSaveID())});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String groupIdSER = cursor.getString(cursor.getColumnIndex("groupIdSer"));
                String rlGroupId = cursor.getString(cursor.getColumnIndex("groupsChatId"));
                groupIdSer.setGroupsChatId(rlGroupId);
                groupIdSer.setGroupIdSer(groupIdSER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return groupIdSer;
    }

    /**
     * 获得是否是聊天群 类型，并跟据这个类型来分配头像
     */
    public synchronized static int getAllGroupByIsGroupChat(String str) {
        // An empty type is counted as "0", so rows of type '0' or 'B' set the flag.
        if (StringUtils.isEmpty(str)) {
            str = "0";
        }
        int temp = 0;
        Cursor cursor = null;
        try {
            // The count covers this type plus 'B' rows that are not deleted; rows with a NULL
            // deleteFlag fail <> '1' and are not counted.
            String sqlStr = "select * from  doctorWorkgroups  where (groupChatting = ? or groupChatting = 'B' ) and patientsid =? and deleteFlag <> '1'";
            cursor = getInstance().sqliteDB().rawQuery(sqlStr, new String[]{str, String.valueOf(UserManager.getInstance().getSaveID())});
            // N counted rows give N % 6 + 1, so flags cycle 1..6 as groups are added; for example,
            // 11 rows give 11 % 6 + 1 = 6. No matching rows gives 1.
            if (cursor != null && cursor.getCount() > 0) {
                int totol = cursor.getCount();
                int headImgFlag = totol % 6;
                temp = headImgFlag + 1;
            } else {
                temp = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return temp;

    }

    /**
     * Registers with the singleton, so the observer stays attached only until reset swaps the
     * instance.
     */
    public static void registerGroupObserver(OnMessageChange observer) {
        getInstance().registerObserver(observer);
    }

    public static void unregisterGroupObserver(OnMessageChange observer) {
        getInstance().unregisterObserver(observer);
    }

    /**
     * Notifies the observers registered on the current instance, passing the group ID.
     */
    public static void notifyGroupChanged(String groupId) {
        getInstance().notifyChanged(groupId);
    }

    /**
     * Releases the instance before clearing the reference. Any later call recreates the instance,
     * which has no observers registered.
     */
    public static void reset() {
        getInstance().release();
        sInstance = null;
    }
}
