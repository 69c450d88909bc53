/*
 * Holds the create and drop SQL for a table of names and icon URLs keyed by an integer id; upgrade
 * only drops the table, so create must follow for the table to exist again.
 */
package com.zenlevio.tumour.db;

import android.database.sqlite.SQLiteDatabase;

class UserNamesTable {
    private static final String USER_NAMES_TABLE = "usernames";

    private static final String TB_CLOUMN_NAME = "name";
    private static final String TB_CLOUMN_ICON_URL = "url";

    static void create(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE " + USER_NAMES_TABLE
                + "('id' INTEGER PRIMARY KEY  NOT NULL ,"
                + TB_CLOUMN_NAME + " TEXT," + TB_CLOUMN_ICON_URL
                + " TEXT) ";

        db.execSQL(sql);
    }

    static void upgrade(SQLiteDatabase db) {
        // 删除数据表
        db.execSQL("drop table if exists " + USER_NAMES_TABLE);
    }

}
