/*
 * Stores and reads doctor-chat contacts in the local SQLite table doctorContacts, using a lazily
 * created singleton whose sqliteDB() handle comes from AbstractSQLManager. Writes go through
 * insertContact, which asks isExistence whether the contact and user pair already has a row, then
 * either rewrites it via updatecontact or inserts the values from buildContentValues. Batch
 * inserts and the system-notice contact use that same path. Reads turn cursor rows into ECContacts
 * or ArrangeContacts, mostly limited to the logged-in user's saved ID from UserManager and to rows
 * whose deleteflag is '0'. reset() releases the database and clears the singleton, so the next
 * getInstance() builds a fresh manager.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据库操作器
 */
public class DoctorContactSqlManager extends AbstractSQLManager
{

    /**
     * Shared manager instance. getInstance() creates it on demand and reset() sets it back to
     * null.
     */
    private static DoctorContactSqlManager sInstance;

    /**
     * Returns the same manager on every call until reset() clears the field; the first call after
     * that builds a new one.
     */
    public static DoctorContactSqlManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DoctorContactSqlManager();
        }
        return sInstance;
    }


    /**
     * Sends each contact through insertContact and keeps every result that is not -1. When a
     * contact already exists, the kept value is updatecontact's count of affected rows, not a row
     * ID.
     */
    public static ArrayList<Long> insertContacts(List<ECContacts> contacts)
    {
        ArrayList<Long> ids = new ArrayList<Long>();

        // An exception on any contact ends the loop, but the values gathered so far are still
        // returned rather than discarded.
        try
        {
            for (ECContacts contact : contacts)
            {

                long id = insertContact(contact);
                // -1 comes from insertContact when the contact is null or has an empty id, or from
                // SQLiteDatabase.insert when the insert fails.
                if (id != -1)
                {
                    ids.add(id);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ids;
    }




    /**
     * Writes the fixed system-notice contact with a fixed nickname, doctor id marker and head url
     * marker. It goes through insertContact, so a repeat call takes the exists-then-update path
     * instead of adding a second row for the same contact and user pair.
     */
    public static long insertSystemNoticeContact()
    {
        ECContacts notice = new ECContacts("84758200000000");
        notice.setNickname("小医");
        notice.setDoctorid("groupMember");
        notice.setHeadurl("doctorImg");//系统消息的头像
        return insertContact(notice);
    }


    /**
     * 删除数据库中删除标记为 0 的联系人数据
     */
    public static int deleteAll()
    {
        return deleteAll(null);
    }

    /**
     * 删除数据库中删除标记为 0 的联系人数据
     *
     * @param db 为空时使用默认数据库
     */
    public static int deleteAll(SQLiteDatabase db)
    {
        // A null argument falls back to the singleton's database, so callers that already hold a
        // database handle can pass it in directly.
        SQLiteDatabase database = db == null ? DoctorContactSqlManager.getInstance().sqliteDB() : db;
        // Only rows whose flag is exactly '0' are removed; rows with a null flag stay until
        // checkContact marks them. The return value is the number of rows deleted.
        String where = "deleteflag" + " ='0'";
        return database.delete("doctorContacts", where, null);
    }


    /**
     * Reads every row of the logged-in user and writes each one back through updatecontact. Each
     * written object carries only contact id, nickname, head url, phone and type, so the stored
     * row is rewritten from those fields.
     */
    public static void queryAllData()
    {
        Cursor cursor = null;
        String sql = "select * from " + "doctorContacts";
        sql = sql + " where " + "userid" + "= ?";
        try
        {
            cursor = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, new String[]
                    {
                            UserManager.getInstance().getSaveID()
                    });
            // getCount and moveToFirst together make sure the do-while body runs only when at
            // least one row exists.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                // 循环读取数据
                do
                {
                    ECContacts item = new ECContacts(cursor.getString(cursor.getColumnIndex("contact_id")));
                    item.setNickname(cursor.getString(cursor.getColumnIndex("username")));
                    item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
                    item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    // updatecontact chooses its where clause from the item's user ID, which this
                    // loop never sets. Which row gets matched therefore depends on what ECContacts
                    // reports for an unset user ID.
                    updatecontact(item);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * The static synchronized method locks on the class, so two concurrent calls cannot both pass
     * the existence check and insert the same pair. It returns -1 for a null contact or empty id,
     * the updated-row count when the pair exists, and otherwise the new row ID or -1 from insert.
     */
    public synchronized static long insertContact(ECContacts contact)
    {

        if (contact == null || TextUtils.isEmpty(contact.getContactid()))
        {
            return -1L;
        }

        // With isNeed false, the check matches both contact_id and userid (or userid IS NULL when
        // the contact has none). The same contact id can therefore have one row per user.
        if (isExistence(contact.getContactid(), contact.getUserId(), false))
        {
            return updatecontact(contact);
        }

        // 再插入联系人数据库
        return DoctorContactSqlManager.getInstance().sqliteDB().insert("doctorContacts", null, contact.buildContentValues());
    }

    /**
     * Returns true when any row has this contact id, whatever its user or delete flag. An
     * exception or an empty result gives false.
     */
    public static boolean isExitEcontact(String voipAccount)
    {
        Cursor cursour = null;
        String sql = "select * from " + "doctorContacts" + " where " + "contact_id" + " =?";
        try
        {
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, new String[]
                    {
                            voipAccount
                    });
            if (cursour != null && cursour.getCount() > 0)
            {
                //存在
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return false;
    }


    /**
     * 当前联系人id在数据库中是否已经存在
     *
     * @param contactid
     * @return
     */
    public static boolean isExistence(String contactid)
    {
        // Matches contact_id alone across all users and delete states. The three-argument
        // isExistence with isNeed true runs the same query.
        Cursor cursour = null;
        String sql = "select * from " + "doctorContacts" + " where " + "contact_id" + " =?";
        try
        {
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, new String[]
                    {
                            contactid
                    });
            if (null != cursour && cursour.getCount() > 0)
            {
                //存在
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return false;
    }


    /**
     * @param id 联系人ID
     * @return 通过联系人ID查询联系人名称，不含当前用户的 voip 账号
     */
    public static ArrayList<String> getContactName(String[] id)
    {
        // The result stays null when no row matches or a query error occurs; otherwise it is a
        // list in cursor order.
        Cursor cursour = null;
        ArrayList<String> voips = null;
        try
        {

            String sql = "select username from "
                    + "doctorContacts"
                    + " where " + "contact_id" + " in ";
            // Builds one placeholder per id so the values are bound rather than concatenated. For
            // example, three ids give "(?,?,?)" and the full array is passed as the bind
            // arguments.
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int j = 0; j < id.length; j++)
            {
                sb.append("?");
                if (j != id.length - 1)
                {
                    sb.append(",");
                }
            }
            sb.append(")");

            sql += sb.toString();
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, id);
            if (null != cursour && cursour.getCount() > 0)
            {

                voips = new ArrayList<String>();
                // 循环读取数据
                while (cursour.moveToNext())
                {
                    // Compares each username value with the logged-in user's VoIP account and
                    // skips the equal ones.
                    if (!UserManager.getInstance().getVoipAccount().equals(cursour.getString(0)))
                    {
                        voips.add(cursour.getString(0));
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return voips;
    }

    /**
     * @param id 联系人ID
     * @return 通过联系人ID查询联系人备注
     */
    public static ArrayList<String> getContactRemark(String[] id)
    {
        // Runs the same IN query on the username column as getContactName, but keeps every row. It
        // returns null when nothing matches or on error.
        Cursor cursour = null;
        ArrayList<String> voips = null;
        try
        {

            String sql = "select username from "
                    + "doctorContacts"
                    + " where " + "contact_id" + " in ";
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int j = 0; j < id.length; j++)
            {
                sb.append("?");
                if (j != id.length - 1)
                {
                    sb.append(",");
                }
            }
            sb.append(")");

            sql += sb.toString();
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, id);
            if (null != cursour && cursour.getCount() > 0)
            {

                voips = new ArrayList<String>();
                // 循环读取数据
                while (cursour.moveToNext())
                {
                    // Rows are not de-duplicated, so a contact id stored under several users
                    // contributes one entry per row.
                    voips.add(cursour.getString(0));
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return voips;
    }

    /*
     * 查询指定用户未删除的联系人，不含群聊会话和当前用户自己
     */
    public static ArrayList<ECContacts> getContacts(String userId)
    {

        // The result is never null: with no rows or on error it comes back empty.
        ArrayList<ECContacts> access = new ArrayList<ECContacts>();
        Cursor cursor = null;
        try
        {
            // The getColumnIndex lookups below depend on these column names being in the
            // projection. Adding a setter for a column not listed here would make getColumnIndex
            // return -1.
            cursor = DoctorContactSqlManager.getInstance().sqliteDB().query("doctorContacts", new String[]
                            {
                                    "ID",
                                    "username",
                                    "contact_id",
                                    "headurl",
                                    "phone",
                                    "hospitalName",
                                    "departmentName",
                                    "titlenName",
                                    "workTime",
                                    "goodAtField",
                                    "doctorNum",
                                    "type",
                                    "doctorId",
                                    "userid"
                            },
                    "userid" + "= ? and " + "deleteflag" + " = '0'",
                    new String[]
                            {
                                    userId
                            }, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));

                    // Skips the fixed group-chat session id so it never shows up as a contact.
                    if ("ec_group@yuntongxun.com".equals(contactId))
                    {
                        continue;//群聊会话
                    }


                    ECContacts item = new ECContacts(contactId);
                    item.setNickname(cursor.getString(cursor.getColumnIndex("username")));
                    item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
                    item.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    item.setHospitalName(cursor.getString(cursor.getColumnIndex("hospitalName")));
                    item.setDepartmentName(cursor.getString(cursor.getColumnIndex("departmentName")));

                    item.setTitlenName(cursor.getString(cursor.getColumnIndex("titlenName")));
                    item.setWorkTime(cursor.getString(cursor.getColumnIndex("workTime")));
                    item.setGoodAtField(cursor.getString(cursor.getColumnIndex("goodAtField")));
                    item.setDoctorNum(cursor.getString(cursor.getColumnIndex("doctorNum")));
                    item.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    item.setDoctorid(cursor.getString(cursor.getColumnIndex("doctorId")));
                    item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));

                    // Also leaves out the row whose contact id equals the logged-in user's VoIP
                    // account, so the user never lists themselves.
                    if (!cursor.getString(cursor.getColumnIndex("contact_id")).equals(UserManager.getInstance().getVoipAccount()))
                    {
                        access.add(item);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null) cursor.close();
        }
        return access;
    }


    /**
     * Uses the same user and deleteflag filter as getContacts but maps rows to ArrangeContacts.
     * Unlike getContacts, it keeps the group-chat id and the user's own account. The list is
     * empty, never null, when nothing matches.
     */
    public static ArrayList<ArrangeContacts> getArrangeContacts(String userId)
    {

        ArrayList<ArrangeContacts> access = new ArrayList<ArrangeContacts>();
        Cursor cursor = null;
        try
        {
            cursor = DoctorContactSqlManager.getInstance().sqliteDB().query("doctorContacts", new String[]
                            {
                                    "ID",
                                    "username",
                                    "contact_id",
                                    "headurl",
                                    "phone",
                                    "hospitalName",
                                    "departmentName",
                                    "titlenName",
                                    "workTime",
                                    "goodAtField",
                                    "doctorNum",
                                    "type",
                                    "doctorId",
                                    "userid"
                            },
                    "userid" + "= ? and " + "deleteflag" + " = '0'",
                    new String[]
                            {
                                    userId
                            }, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    ArrangeContacts item = new ArrangeContacts();
                    item.setName(cursor.getString(cursor.getColumnIndex("username")));
                    item.setHeadimg(cursor.getString(cursor.getColumnIndex("headurl")));
                    item.setHospital(cursor.getString(cursor.getColumnIndex("hospitalName")));
                    // The doctorId column goes to setDoctrorId and, below, contact_id goes to
                    // setRlVoip.
                    item.setDoctrorId(cursor.getString(cursor.getColumnIndex("doctorId")));

                    item.setDepartment(cursor.getString(cursor.getColumnIndex("departmentName")));
                    item.setTitleName(cursor.getString(cursor.getColumnIndex("titlenName")));
                    item.setRlVoip(cursor.getString(cursor.getColumnIndex("contact_id")));

                    access.add(item);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null) cursor.close();
        }
        return access;
    }



    /**
     * 通过数据库行ID查询联系人
     *
     * @param rawID 行ID，为 -1 时返回 null
     */
    public static ECContacts getContact(long rawID)
    {
        // -1 is what insertContact and SQLiteDatabase.insert return on failure, so that value is
        // answered with null without a query.
        if (rawID == -1) return null;

        Cursor cursour = null;
        ECContacts contact = null;
        try
        {

            // SQLite identifiers are case-insensitive, so "id" in the where clause refers to the
            // same column as "ID" in the projection.
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().query("doctorContacts", new String[]
                            {
                                    "ID", "username", "contact_id", "headurl"
                            },
                    "id" + "=?", new String[]
                            {
                                    String.valueOf(rawID)
                            }, null, null, null, null);
            if (null != cursour && cursour.getCount() > 0)
            {
                // If several rows match, each iteration replaces contact, so the last row read is
                // returned.
                while (cursour.moveToNext())
                {
                    // Columns are read by position in projection order: 0 is ID, 1 is username, 2
                    // is contact_id and 3 is headurl. Reordering the projection array changes
                    // which fields get filled.
                    contact = new ECContacts(cursour.getString(2));
                    contact.setNickname(cursour.getString(1));
                    contact.setHeadurl(cursour.getString(3));
                    contact.setId(cursour.getInt(0));
                }
                cursour.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            contact = null;
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return contact;
    }

    /*
     * 通过联系人ID查询本地拥有的联系人
     * @param contactid
     * @return
     */
    public static ECContacts getContact(String contactid)
    {
        // Matches contact_id across every user and delete state, and the last matching row wins.
        // Unlike getContact(long), the returned object has no row ID set.
        if (TextUtils.isEmpty(contactid)) return null;

        Cursor cursour = null;
        ECContacts contact = null;
        try
        {

            cursour = DoctorContactSqlManager.getInstance().sqliteDB().query("doctorContacts", new String[]
                            {
                                    "ID", "username", "contact_id", "headurl"
                            },
                    "contact_id" + "=?", new String[]
                            {
                                    contactid
                            }, null, null, null, null);
            if (null != cursour && cursour.getCount() > 0)
            {
                while (cursour.moveToNext())
                {
                    contact = new ECContacts(cursour.getString(cursour.getColumnIndex("contact_id")));
                    contact.setNickname(cursour.getString(cursour.getColumnIndex("username")));
                    contact.setHeadurl(cursour.getString(cursour.getColumnIndex("headurl")));
                }
                cursour.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            contact = null;
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return contact;
    }


    public static boolean isWhetheFriends(String contactid)
    {
        // Returns true only when the logged-in user has a row for this contact whose deleteflag is
        // '0'. An empty id or any exception gives false.
        if (TextUtils.isEmpty(contactid)) return false;

        Cursor cursour = null;

        try
        {

            cursour = DoctorContactSqlManager.getInstance().sqliteDB().query("doctorContacts", new String[]
                            {
                                    "ID", "username", "contact_id", "headurl"
                            },
                    "contact_id" + "=?" + " and  " + "userid" + "= ?" + " and "
                            + "deleteflag" + " = ?", new String[]
                            {
                                    contactid,
                                    UserManager.getInstance().getSaveID(),
                                    "0"
                            }, null, null, null, null);
            if (null != cursour && cursour.getCount() > 0)
            {

                if (cursour.moveToNext())
                {
                    return true;
                }
                cursour.close();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }


    /*
     * 通过联系人姓名查询本地拥有的联系人
     * @param nikeName
     * @return
     */
    public static ECContacts getContactLikeUsername(String nikeName)
    {
        // The name is used as the LIKE pattern with no wildcards added. It therefore matches only
        // names equal to it, ignoring ASCII case under SQLite's default LIKE, unless the caller
        // includes % or _. The last match wins.
        if (TextUtils.isEmpty(nikeName)) return null;

        Cursor cursour = null;
        ECContacts contact = null;
        try
        {
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().query("doctorContacts", new String[]
                            {
                                    "ID", "username", "contact_id", "headurl"
                            },
                    "username" + " LIKE ?",
                    new String[]
                            {
                                    nikeName
                            }, null, null, null, null);
            if (null != cursour && cursour.getCount() > 0)
            {
                while (cursour.moveToNext())
                {
                    contact = new ECContacts(cursour.getString(2));
                    contact.setNickname(cursour.getString(1));
                    contact.setHeadurl(cursour.getString(3));
                    contact.setId(cursour.getInt(0));
                }
                cursour.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            contact = null;
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return contact;
    }

    /**
     * Selects rows whose doctorId equals the argument, ignoring userid and deleteflag. It returns
     * null when nothing matches, and each result's user ID is set to the argument rather than the
     * stored userid column.
     */
    public static ArrayList<ECContacts> getPatients(String userId)
    {
        Cursor cursour = null;
        ArrayList<ECContacts> access = null;
        try
        {

            String sql = "select * from " + "doctorContacts" + " where  "
                    + "doctorId" + " = ?";

            cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, new String[]
                    {
                            userId
                    });
            if (null != cursour && cursour.getCount() > 0)
            {
                access = new ArrayList<ECContacts>();
                // 循环读取数据
                while (cursour.moveToNext())
                {
                    ECContacts contacts = new ECContacts(cursour.getString(cursour.getColumnIndex("contact_id")));
                    contacts.setNickname(cursour.getString(cursour.getColumnIndex("username")));
                    contacts.setType(cursour.getInt(cursour.getColumnIndex("type")));
                    contacts.setHeadurl(cursour.getString(cursour.getColumnIndex("headurl")));
                    contacts.setPhone(cursour.getString(cursour.getColumnIndex("phone")));
                    contacts.setUserId(userId);
                    
                    access.add(contacts);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return access;
    }


    /**
     * 当前联系人id在数据库中是否已经存在
     *
     * @param contactid
     * @return
     */
    public static boolean isExistence(String contactid, String userid, boolean isNeed)
    {
        // With isNeed true, only contact_id is checked. With false, the check is limited to the
        // given user, or to rows with no user.
        Cursor cursour = null;
        String sql;
        String[] args;

        if (isNeed)
        {
            sql = "select * from " + "doctorContacts"
                    + " where " + "contact_id" + " =?";
            args = new String[]{contactid};
        }
        else
        {

            // An empty user id is matched with IS NULL because "= ?" never matches a NULL column
            // in SQL.
            if (StringUtils.isEmpty(userid))
            {
                sql = "select * from " + "doctorContacts"
                        + " where " + "contact_id" + " =?" + " and "
                        + "userid" + " is null";
                args = new String[]{contactid};
            }
            else
            {
                sql = "select * from " + "doctorContacts"
                        + " where " + "contact_id" + " =?" + " and "
                        + "userid" + "=?";
                args = new String[]{contactid, userid};

            }
        }

        try
        {
            cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, args);
            // A null cursor is reported as not existing, the same as an empty result.
            if (cursour == null)
            {
                return false;
            }
            if (cursour.getCount() > 0)
            {
                //存在
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null) cursour.close();
        }
        return false;
    }


    //通过手机号码删除联系人
    public static int delContactsByPhone(String phone)
    {
        // The initial -1 is always overwritten by delete's affected-row count. Exceptions from
        // delete are not caught here and reach the caller.
        int code = -1;
        code = DoctorContactSqlManager.getInstance().sqliteDB().delete("doctorContacts",
                "phone" + "= ?" + " and " + "userid" + "= ?", new String[]
                        {
                                phone,
                                UserManager.getInstance().getSaveID()
                        });
        return code;
    }



    //删除指定用户的所有联系人
    public static int delContactsById(String userID)
    {
        // Removes every row of this user regardless of deleteflag, unlike deleteAll, which removes
        // only rows flagged '0' across all users.
        int code = -1;
        String where = "userid" + "= ?";
        code = DoctorContactSqlManager.getInstance().sqliteDB().delete("doctorContacts", where, new String[]
                {
                        userID
                });
        return code;
    }


    /**
     * Overwrites the matched row with all values from buildContentValues and returns the number of
     * rows changed: 0 when nothing matched, -1 for a null contact or empty id. When the contact
     * has a user ID, the where clause binds the logged-in user's saved ID instead, so only that
     * user's row for the contact can change.
     */
    public static int updatecontact(ECContacts contact)
    {
        int code = -1;
        if (contact == null || TextUtils.isEmpty(contact.getContactid())) return code;
        String where;
        String[] args;
        if (StringUtils.isEmpty(contact.getUserId()))
        {
            where = "contact_id" + " = ? and " + "userid" + " is null ";
            args = new String[]{contact.getContactid()};

            // A contact without a user ID updates only the row for that contact id whose userid is
            // NULL.
            code = DoctorContactSqlManager.getInstance().sqliteDB().update("doctorContacts", contact.buildContentValues(), where, args);
        }
        else
        {
            where = "contact_id" + " = ? and " + "userid" + "= ? ";
            args = new String[]{contact.getContactid(), UserManager.getInstance().getSaveID()};

            code = DoctorContactSqlManager.getInstance().sqliteDB().update("doctorContacts", contact.buildContentValues(), where, args);
        }



        return code;
    }

    //为有用户ID但删除标记为空的联系人补上未删除标记
    public static void checkContact()
    {
        // The query runs before the try block, so an error while opening the cursor reaches the
        // caller instead of being printed.
        Cursor cursour;
        String sql;

        sql = " select * from " + "doctorContacts"
                + " where " + "userid" + " is not null" + " and " + "deleteflag" + " is null";

        cursour = DoctorContactSqlManager.getInstance().sqliteDB().rawQuery(sql, null);

        try
        {
            if (cursour != null)
            {

                if (cursour.getCount() > 0)
                {

                    while (cursour.moveToNext())
                    {
                        ECContacts contacts = new ECContacts(cursour.getString(cursour.getColumnIndex("contact_id")));

                        contacts.setUserId(cursour.getString(cursour.getColumnIndex("userid")));
                        // Only contact id, user id and delete flag are set. The update writes
                        // whatever buildContentValues produces for this partly filled object.
                        contacts.setDeleteFlag("0");

                        // updatecontact binds the logged-in user's saved ID rather than this row's
                        // userid. Although the query reads rows of all users, only the current
                        // user's rows are actually marked.
                        updatecontact(contacts);
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursour != null)
                cursour.close();
        }
    }

    /**
     * If no instance exists yet, getInstance() creates one before release() is called. Clearing
     * the field afterwards makes the next getInstance() return a new manager.
     */
    public static void reset()
    {
        DoctorContactSqlManager.getInstance().release();
        sInstance = null;
    }


}
