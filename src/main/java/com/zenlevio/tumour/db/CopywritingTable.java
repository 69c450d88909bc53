/*
 * Keeps copy texts in one table keyed by name, each with its content and update time. All access
 * goes through one lazily created manager's database. Writes are batched in a single transaction,
 * while reads turn any failure into an empty or null result rather than an exception. create must
 * have run through the storage managers' open helper before the first read or write.
 */
package com.zenlevio.tumour.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.AbstractSQLManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Copy texts by name, with their update time, in tumorP.db. The storage managers' helper creates
 * the table, so it is reached through a manager of its own.
 */
public class CopywritingTable {
    private static final String COPYWRITING_TABLE = "copywriting";
    private static final String COPYWRITING_NAME = "name";
    private static final String COPYWRITING_CONTENT = "content";
    private static final String COPYWRITING_UPDATE_TIME = "update_time";

    /**
     * Created on first use and never released; the synchronized getter keeps two threads from
     * creating two managers.
     */
    private static CopywritingSqlManager sInstance;

    private static class CopywritingSqlManager extends AbstractSQLManager {
    }

    private static synchronized SQLiteDatabase getDatabase() {
        if (sInstance == null) {
            sInstance = new CopywritingSqlManager();
        }
        return sInstance.sqliteDB();
    }

    /**
     * Used by the storage managers' open helper. One row per name.
     */
    public static void create(SQLiteDatabase db) {
        // The name is the primary key, so replace in saveCopywriting overwrites a row that has the
        // same name.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + COPYWRITING_TABLE + " ("
                + COPYWRITING_NAME + " TEXT PRIMARY KEY, "
                + COPYWRITING_CONTENT + " TEXT, "
                + COPYWRITING_UPDATE_TIME + " TEXT)");
    }

    /**
     * Each value is {content, update time "yyyy-MM-dd HH:mm:ss"}; a stored name is replaced.
     */
    public static void saveCopywriting(HashMap<String, String[]> copywriting) {
        SQLiteDatabase db = getDatabase();
        // All rows go in together; one failing entry prints its error and leaves the transaction
        // unmarked, so endTransaction rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (Map.Entry<String, String[]> entry : copywriting.entrySet()) {
                ContentValues values = new ContentValues();
                values.put(COPYWRITING_NAME, entry.getKey());
                // Each array must hold at least two elements, content then time; a shorter one
                // throws here and the whole batch is rolled back.
                values.put(COPYWRITING_CONTENT, entry.getValue()[0]);
                values.put(COPYWRITING_UPDATE_TIME, entry.getValue()[1]);
                db.replace(COPYWRITING_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All stored texts, name to {content, update time}; empty when none.
     */
    public static HashMap<String, String[]> getCopywriting() {
        HashMap<String, String[]> result = new HashMap<String, String[]>();
        Cursor cursor = null;
        try {
            // A failed query prints its error and returns whatever rows were read before it, which
            // may be none.
            cursor = getDatabase().query(COPYWRITING_TABLE, new String[]{COPYWRITING_NAME,
                    COPYWRITING_CONTENT, COPYWRITING_UPDATE_TIME}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), new String[]{cursor.getString(1), cursor.getString(2)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * The latest update time stored, or null when the table holds none.
     */
    public static String getLastUpdateTime() {
        String time = null;
        Cursor cursor = null;
        try {
            // max over TEXT compares strings, which matches time order only because the stored
            // format is fixed-width and zero-padded. On an empty table max still returns one row
            // holding NULL, so the result is null.
            cursor = getDatabase().rawQuery("select max(" + COPYWRITING_UPDATE_TIME + ") from "
                    + COPYWRITING_TABLE, null);
            if (cursor.moveToFirst()) {
                time = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return time;
    }
}
