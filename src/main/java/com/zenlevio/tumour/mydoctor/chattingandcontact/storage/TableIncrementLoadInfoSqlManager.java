/*
 * Keeps one string value per key for the current user in the table_increment_load_info table. A
 * lazily created singleton supplies the database handle. Every query, insert, update and delete is
 * filtered by, or stamped with, the saved ID from UserManager. The exception is deleteAll, which
 * empties the table for all users. insert checks isExist first, so repeated inserts of a key
 * update the user's existing row instead of adding another. reset releases the singleton, and the
 * next call builds a new one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.user.UserManager;

/**
 * 增量更新数据表
 */
public class TableIncrementLoadInfoSqlManager extends AbstractSQLManager {

    /**
     * Constant strings stored in the key column. They are compile-time constants, so they can be
     * read as Keys.MYGROUPS without an instance of this inner class.
     */
    public class Keys {
        /**
         * 我的医生 增量更新时间
         */
        public static final String MYDCOTORS = "myDcotors";

        /**
         * 我的群聊 增量更新时间最大的
         */
        public static final String MYGROUPS = "myGroups";

        /**
         * 我的群聊成员 增量更新时间最大的
         */
        public static final String MYGROUPSMEMBERS = "myGroupsMembers";
    }

    /**
     * Shared by all the static methods for database access. It lives until reset sets it back to
     * null.
     */
    private static TableIncrementLoadInfoSqlManager mInstance;

    /**
     * SingleTableSQliteManger
     */
    public static synchronized TableIncrementLoadInfoSqlManager getInstance() {
        // Created on first use. The method is synchronized, so concurrent first callers still end
        // up with a single instance.
        if (mInstance == null) {
            mInstance = new TableIncrementLoadInfoSqlManager();
        }
        return mInstance;
    }

    /**
     * 插入到增量更新表
     *
     * @param key
     * @param value
     * @return
     */
    public static synchronized long insert(String key, String value) {

        // A null key returns -1 without touching the database. This is the same value
        // SQLiteDatabase.insert returns on failure.
        if (null == key) {
            return -1;
        }
        // The check and the write run under the same class lock, because all these static
        // synchronized methods share it. The return value differs by branch. An existing key
        // returns update's affected-row count, such as 1. A new key returns the new row ID from
        // insert.
        if (isExist(key)) {
            return update(key, value);
        } else {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // Tagging each row with the user ID lets different users keep separate values under
            // the same key.
            values.put("userId", UserManager.getInstance().getSaveID());
            return getInstance().sqliteDB().insert("table_increment_load_info", null, values);
        }
    }

    /**
     * 查询key所对应的时间
     *
     * @param key
     * @return
     */
    public static synchronized String query(String key) {
        // Stays null when the key is null or when no row matches the key and user.
        String value = null;
        if (null == key) {
            return value;
        }
        SQLiteDatabase sql = getInstance().sqliteDB();
        String queryStatement = "select * from table_increment_load_info where key=? and userId =?";
        Cursor cursor = sql.rawQuery(queryStatement,
                new String[]{key, String.valueOf(UserManager.getInstance().getSaveID())});
        if (cursor != null) {
            // Only the first matching row is read. insert keeps it to one row per key and user.
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        return value;
    }

    /*
    * 根据key删除
    */
    public static synchronized long delete(String key) {
        if (null == key) {
            return -1;
        }
        // Returns the number of rows removed, or 0 if the user had no row for the key.
        return getInstance().sqliteDB().delete("table_increment_load_info",
                "key=? and userId = ?", new String[]{key, UserManager.getInstance().getSaveID()});
    }

    /**
     * 根据key更新
     *
     * @param key
     * @param value
     * @return
     */
    public static synchronized long update(String key, String value) {
        if (null == key) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("value", value);
        // Returns the count of rows changed. It is 0 when no row exists, and no row is created in
        // that case.
        return getInstance().sqliteDB().update("table_increment_load_info", values,
                "key = ? and userId=?", new String[]{key, UserManager.getInstance().getSaveID()});
    }

    /**
     * 某个key是否存在
     *
     * @param key
     * @return
     */
    public static synchronized boolean isExist(String key) {
        boolean flag = false;
        SQLiteDatabase sql = getInstance().sqliteDB();
        String queryStatement = "select * from table_increment_load_info where key=? and userId =?";
        // String.valueOf turns a null key into the text "null", so the query runs and matches rows
        // with that literal key instead of failing.
        Cursor cursor = sql.rawQuery(queryStatement,
                new String[]{String.valueOf(key), String.valueOf(UserManager.getInstance().getSaveID())});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flag = true;
            }
            cursor.close();
        }
        return flag;

    }

    public static int deleteAll() {
        return deleteAll(null);
    }

    /**
     * A null db falls back to the singleton's database. With no where clause, the call deletes
     * every row of every user and returns how many were removed.
     */
    public static int deleteAll(SQLiteDatabase db) {
        if (db == null) {
            db = getInstance().sqliteDB();
        }
        return db.delete("table_increment_load_info", null,
                null);
    }

    public static void reset() {
        getInstance().release();
        // Clearing the field after release forces the next getInstance call to build a fresh
        // manager.
        mInstance = null;
    }
}
