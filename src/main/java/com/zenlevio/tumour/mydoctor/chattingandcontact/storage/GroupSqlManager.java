/*
 * Reads and writes group records in the groups table, scoped per user by a patientsid column that
 * holds UserManager's saved id. insertGroup acts as an upsert: it checks isExitGroup for the
 * groupid and patientsid pair, then updates or inserts. insertGroupInfos runs insertGroup over a
 * list while holding the instance's mLock. The query methods turn rows into GroupsBean,
 * ArrangeContacts or id lists, and return empty lists, null or an empty bean when nothing matches
 * or an exception is caught. A private, lazily created singleton owns the database access and the
 * inherited observer methods, and reset releases it.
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

public class GroupSqlManager extends AbstractSQLManager {

    private static GroupSqlManager mInstance = null;
    /**
     * Guards batch inserts in insertGroupInfos. Because it is an instance field, the new instance
     * created after reset brings a new lock object.
     */
    Object mLock = new Object();

    private GroupSqlManager() {
    }

    /**
     * Synchronized on the class so that two threads calling it together do not each build an
     * instance. It is private, so outside code goes through the static wrappers.
     */
    private static synchronized GroupSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new GroupSqlManager();
        }
        return mInstance;
    }

    public static int delAllGroups() {
        return delAllGroups(null);
    }

    /**
     * A caller that already holds a database can pass it in; null falls back to the singleton's
     * database. Every row is deleted, whatever its patientsid.
     */
    public static int delAllGroups(SQLiteDatabase db) {

        if (db == null)
            db = getInstance().sqliteDB();

        return db.delete("groups", null, null);
    }

    /**
     * The cursor is returned open, so the caller owns it and must close it; on an exception the
     * result is null. Rows are not filtered by patientsid, and they sort joined groups (1) before
     * unjoined ones (0), then by newest create_date.
     */
    public static Cursor getGroupCursor() {
        Cursor cursor = null;
        try {
            String sql = "select " +
                    "groupid, " +
                    "name, " +
                    "type, " +
                    "count ,permission ,joined " +
                    "from groups order by joined desc , create_date desc";

            cursor = getInstance().sqliteDB().rawQuery(sql, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Keeps only the current user's rows whose deleteflag is not '1' and whose groupChatting is
     * not '0', newest first. Rows where either column is NULL are excluded too, because an SQL
     * comparison with NULL is never true.
     */
    public static List<GroupsBean> getJoinGroups() {
        List<GroupsBean> mArrayList = new ArrayList<GroupsBean>();
        Cursor cursor = null;
        try {
            String sql = "select " +
                    "* from groups where deleteflag <> '1' and groupChatting <> '0' and patientsid='" + UserManager.getInstance().getSaveID() + "'" +
                    " order by create_date desc";

            cursor = getInstance().sqliteDB().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    GroupsBean group = new GroupsBean();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setHospitalName(cursor.getString(cursor.getColumnIndex("hospitalName")));
                    group.setGroupIdSer(cursor.getString(cursor.getColumnIndex("groupIdSer")));
                    group.setGroupDepartment(cursor.getString(cursor.getColumnIndex("groupDepartment")));
                    mArrayList.add(group);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mArrayList;
    }

    /**
     * Uses the same filter and order as getJoinGroups, but sets the contact's group id from
     * groupIdSer rather than groupid.
     */
    public static List<ArrangeContacts> getArrangeContacts() {
        List<ArrangeContacts> mArrayList = new ArrayList<ArrangeContacts>();
        Cursor cursor = null;
        try {
            String sql = "select " +
                    "* from groups where deleteflag <> '1' and groupChatting<>'0' and patientsid='" + UserManager.getInstance().getSaveID() + "'" +
                    " order by create_date desc";

            cursor = getInstance().sqliteDB().rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ArrangeContacts group = new ArrangeContacts();
                    group.setGroupId(cursor.getString(cursor.getColumnIndex("groupIdSer")));
                    group.setName(cursor.getString(cursor.getColumnIndex("name")));
                    group.setDepartment(cursor.getString(cursor.getColumnIndex("groupDepartment")));
                    group.setHospital(cursor.getString(cursor.getColumnIndex("hospitalName")));
                    mArrayList.add(group);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mArrayList;
    }

    /**
     * Returns one value for each group that insertGroup did not reject. Skipped or failed entries
     * are left out, so the list can be shorter than the input and its positions need not line up
     * with it. For a group that already exists, the value added is update's affected-row count
     * rather than a row id, and even 0 is kept because only -1 is dropped.
     */
    public static ArrayList<Long> insertGroupInfos(List<GroupsBean> groups) {
        ArrayList<Long> ids = new ArrayList<Long>();
        if (groups != null) {
            try {
                // Holding mLock keeps two batch runs from interleaving. The per-group try inside
                // the loop lets one failing group be skipped while the rest are still written.
                synchronized (getInstance().mLock) {
                    for (GroupsBean group : groups) {
                        try {
                            long id = insertGroup(group);
                            if (id != -1) {
                                ids.add(id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Returns -1 when entity is null, its groupId is empty, or an exception is caught. Because the
     * method is static synchronized, the existence check and the following write run without
     * another insertGroup call slipping between them.
     */
    public static synchronized long insertGroup(GroupsBean entity) {
        ContentValues values = null;
        long id = -1;
        if (entity == null || TextUtils.isEmpty(entity.getGroupId())) {
            return id;
        }
        try {
            values = new ContentValues();
            values.put("groupid", entity.getGroupId());

            values.put("name", entity.getName());

            values.put("groupIdSer", entity.getGroupIdSer());
            values.put("create_date", entity.getDateCreated());

            // patientsid comes from the current login, not from the bean, which ties the row to
            // that user for every scoped query.
            values.put("patientsid", UserManager.getInstance().getSaveID());

            values.put("deleteflag", entity.getDeleteFlag());

            // groupDepartment, hospitalName and groupsChatId are written only when non-empty, so
            // updating an existing row never overwrites a stored value with an empty one.
            if (!StringUtils.isEmpty(entity.getGroupDepartment())) {
                values.put("groupDepartment", entity.getGroupDepartment());
            }

            if (!StringUtils.isEmpty(entity.getHospitalName())) {
                values.put("hospitalName", entity.getHospitalName());
            }

            if (!StringUtils.isEmpty(entity.getGroupsChatId())) {
                values.put("groupsChatId", entity.getGroupsChatId());
            }
            // getJoinGroups and getArrangeContacts hide rows where this value is '0' or deleteflag
            // is '1'.
            values.put("groupChatting", entity.getIsChattingGroup());
            if (isExitGroup(entity.getGroupId())) {
                id = getInstance().sqliteDB().update("groups", values,
                        "groupid" + " = ?" + "and patientsid=?",
                        new String[]{entity.getGroupId(), UserManager.getInstance().getSaveID()});
            } else {
                id = getInstance().sqliteDB().insert("groups", null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null)
                values.clear();
        }
        return id;
    }

    /**
     * Returns true when at least one row matches the groupid for the current patientsid. A null
     * cursor, no match or a caught exception gives false.
     */
    public static boolean isExitGroup(String groupId) {
        String sql = "select groupid from groups where groupid =?" + " and patientsid=?";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{groupId, UserManager.getInstance().getSaveID()});
            if (cursor == null)
                return false;
            int count = cursor.getCount();
            if (count > 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }


    /**
     * Unlike insertGroup, it never inserts, and it writes count but not groupIdSer, department,
     * hospital or chat id. It returns the affected-row count, which is 0 when this user has no
     * such group, or -1 on bad input or a caught exception.
     */
    public static long updateGroup(GroupsBean entity) {
        ContentValues values = null;
        long id = -1;
        if (entity == null || TextUtils.isEmpty(entity.getGroupId())) {
            return id;
        }
        try {
            values = new ContentValues();
            values.put("groupid", entity.getGroupId());

            values.put("name", entity.getName());

            values.put("create_date", entity.getDateCreated());

            values.put("deleteflag", entity.getDeleteFlag());

            values.put("count", entity.getCount());
            values.put("patientsid", UserManager.getInstance().getSaveID());
            values.put("groupChatting", entity.getIsChattingGroup());

            id = getInstance().sqliteDB().update("groups", values,
                    "groupid" + " = ?" + "and patientsid=?",
                    new String[]{entity.getGroupId(), UserManager.getInstance().getSaveID()});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (values != null)
                values.clear();
        }
        return id;
    }

    public static int updateUNJoin(String groupId) {
        return updateJoinStatus(groupId, false);
    }

    /**
     * Stores joined as 1 or 0, the same encoding that getAllGroupIdBy filters on and
     * getGroupCursor sorts by. Returns the changed-row count, or -1 on a caught exception.
     */
    public static int updateJoinStatus(String groupId, boolean joined) {
        int val = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("joined", joined ? 1 : 0);

            val = getInstance().sqliteDB().update("groups",
                    values, "groupid" + " = ?" + "and patientsid=?",
                    new String[]{groupId, UserManager.getInstance().getSaveID()});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Returns the deleted-row count, 0 when the group is not stored for this user, or -1 on a
     * caught exception.
     */
    public static int delGroup(String groupId) {
        int val = -1;
        try {
            val = getInstance().sqliteDB().delete("groups",
                    "groupid" + " = ?" + " and patientsid=?",
                    new String[]{groupId, UserManager.getInstance().getSaveID()});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Collects every non-empty groupid stored for the current user, with no deleteflag, chatting
     * or joined filter.
     */
    public static List<String> getAllGroupId() {
        Cursor cursor = null;
        List<String> groupsId = new ArrayList<String>();
        try {

            String sql = "select groupid from groups where  patientsid='" + UserManager.getInstance().getSaveID() + "'";
            cursor = getInstance().sqliteDB().rawQuery(sql, null);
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

    public static List<String> getAllGroupIdBy(boolean joined) {
        Cursor cursor = null;
        List<String> groupsId = new ArrayList<String>();
        try {
            // The joined flag goes into the SQL as a literal 1 or 0, while the user id is passed
            // as a bound argument.
            String sql = "select groupid from groups where joined = " + (joined ? 1 : 0) + " and patientsid=?";
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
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
     * Returns null when no row matches or an exception is caught.
     */
    public static GroupsBean getECGroup(String groupId) {
        Cursor cursor = null;
        try {

            String sql = "select " +
                    "name, " +
                    "type, " +
                    "count ," +
                    "permission ," +
                    "joined ," +
                    "declared ," +
                    "owner " +
                    "from groups " +
                    "where groupid = ?" + " and patientsid=?";


            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{groupId, UserManager.getInstance().getSaveID()});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                GroupsBean group = new GroupsBean();
                group.setGroupId(groupId);
                // Indexes follow the select list: 0 is name, 1 type, 2 count, 5 declared and 6
                // owner. permission (3) and joined (4) are selected but not copied into the bean.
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
     * Always returns a bean, never null. When no row matches or an exception is caught, groupIdSer
     * and groupsChatId are not set here, so callers need to check those fields.
     */
    public static GroupsBean getGroupIdSer(String rlGroupId) {
        Cursor cursor = null;
        GroupsBean grouser = new GroupsBean();
        try {

            String sql = "select " +
                    "* " +
                    "from groups " +
                    "where groupid = ?" + " and patientsid=?";

            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{rlGroupId, UserManager.getInstance().getSaveID()});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String groupIdSER = cursor.getString(cursor.getColumnIndex("groupIdSer"));
                String groupChatId = cursor.getString(cursor.getColumnIndex("groupsChatId"));
                grouser.setGroupsChatId(groupChatId);
                grouser.setGroupIdSer(groupIdSER);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return grouser;
    }

    /**
     * These three wrappers delegate to the observer methods that the current singleton inherits
     * from AbstractSQLManager.
     */
    public static void registerGroupObserver(OnMessageChange observable) {
        getInstance().registerObserver(observable);
    }

    public static void unregisterGroupObserver(OnMessageChange observable) {
        getInstance().unregisterObserver(observable);
    }

    public static void notifyGroupChanged(String session) {
        getInstance().notifyChanged(session);
    }

    /**
     * Releases the instance's resources and clears the singleton, so the next call builds a new
     * manager with a fresh mLock.
     */
    public static void reset() {
        getInstance().release();
        mInstance = null;
    }
}
