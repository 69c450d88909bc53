/*
 * Opens the local database through SQLiteOpenHelper, which calls onCreate when the file has no
 * tables yet and onUpgrade when the stored version is lower than the one passed in. Both hand the
 * table work to SearchHistoryTable and UserNamesTable.
 */
package com.zenlevio.tumour.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper of jd.db, the search history and user names tables.
 */
class OpenHelper extends SQLiteOpenHelper {

    /**
     * name is the database file, and version is the number the upgrade check compares against.
     */
    OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SearchHistoryTable.create(db);
        UserNamesTable.create(db);
    }

    /**
     * Drops both tables and builds them anew, so the stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SearchHistoryTable.upgrade(db);
        UserNamesTable.upgrade(db);
        onCreate(db);
    }
}
