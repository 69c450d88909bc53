/*
 * Keeps the list of cancer types in the "cancer" table, keyed by id, through a lazily created
 * singleton. insertList applies a list of changes, where each record's deleteFlag decides whether
 * it is inserted, updated or removed, and isExist decides between insert and update.
 * queryUpdateTime gives the newest stored updateTime, queryAll returns the rows in ABS(ordernum)
 * order, and reset drops the singleton.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;

import java.util.ArrayList;
import java.util.List;

/**
 * 病种数据保存
 *
 */
public class CancerSqlManager extends AbstractSQLManager {

    private static CancerSqlManager mInstance;

    public static CancerSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new CancerSqlManager();
        }
        return mInstance;
    }

    /**
     * 按删除标记同步病种：1 新增或更新，2 删除
     */
    public static void insertList(List<Cancer> list) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Cancer tempCancer = list.get(i);
                if (isExist(tempCancer)) {
                    if (tempCancer.getDeleteFlag() == 1) {
                        update(tempCancer);
                    } else if (tempCancer.getDeleteFlag() == 2) {
                        delete(tempCancer);
                    }
                } else {
                    if (tempCancer.getDeleteFlag() == 1) {
                        insert(tempCancer);
                    }
                }
            }
        }
    }

    public static long insert(Cancer cancer) {
        if (null == cancer) {
            return -1;
        } else {
            return getInstance().sqliteDB().insert("cancer", null, cancer.buildValues());
        }
    }

    /**
     * Returns the number of rows removed for that id, or -1 for a null record.
     */
    public static long delete(Cancer cancer) {
        if (null == cancer) {
            return -1;
        } else {
            return getInstance().sqliteDB().delete("cancer", "id=?",
                    new String[]{String.valueOf(cancer.getId())});
        }
    }

    /**
     * Overwrites the row with the matching id using all values from buildValues. Returns the rows
     * changed, which is 0 when the id is absent, or -1 for a null record.
     */
    public static long update(Cancer cancer) {
        if (null == cancer) {
            return -1;
        } else {
            return getInstance().sqliteDB().update("cancer", cancer.buildValues(), "id=?",
                    new String[]{String.valueOf(cancer.getId())});
        }
    }

    /**
     * Reads every stored id into memory and checks the record's id against that list with
     * contains, so each call scans the whole table. A null record is reported as absent.
     */
    public static boolean isExist(Cancer cancer) {
        if (cancer != null) {
            List<Integer> ids = new ArrayList<Integer>();
            SQLiteDatabase sql = getInstance().sqliteDB();

            String queryStatement = "select id from cancer";

            Cursor cursor = sql.rawQuery(queryStatement, null);

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    ids.add(id);
                } while (cursor.moveToNext());
            }
            if (null != cursor) {
                cursor.close();
            }
            if (ids.contains(cancer.getId())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * A plain insert with no existence check. The count excludes null records and rows that SQLite
     * refused with -1.
     */
    public static int insert(List<Cancer> cancers) {
        if (null == cancers) {
            return 0;
        } else {
            int saveSuccess = 0;
            for (int i = 0, size = cancers.size(); i < size; i++) {
                if (insert(cancers.get(i)) != -1) {
                    saveSuccess++;
                }
            }
            return saveSuccess;
        }
    }

    public static int deleteAll() {
        return deleteAll(null);
    }

    /**
     * A null handle falls back to the singleton's database, and the missing where clause removes
     * every row.
     */
    public static int deleteAll(SQLiteDatabase sql) {
        if (null == sql) {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("cancer", null, null);
    }

    public static String queryUpdateTime() {
        String updateTime = null;

        SQLiteDatabase sql = getInstance().sqliteDB();

        // Descending order puts the largest updateTime first, so only the first row is read. An
        // empty table leaves the result null.
        String queryStatement = "select updateTime from cancer order by updateTime DESC";

        Cursor cursor = sql.rawQuery(queryStatement, null);

        if (null != cursor && cursor.moveToFirst()) {
            updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
        }

        if (null != cursor) {
            cursor.close();
        }
        return updateTime;
    }

    /**
     * 功能：查询所有的病种
     *
     * @return
     */
    public static List<Cancer> queryAll() {

        List<Cancer> cancers = new ArrayList<Cancer>();

        SQLiteDatabase sql = getInstance().sqliteDB();

        // ABS sorts by magnitude, so ordernum values 5, -1 and 2 come out in the order -1, 2, 5.
        String queryStatement = "select * from cancer order by ABS(ordernum)";

        Cursor cursor = sql.rawQuery(queryStatement, null);

        if (null != cursor && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));// 病种Id
                String name = cursor.getString(cursor.getColumnIndex("name"));//病种名称
                int orderNum = cursor.getInt(cursor.getColumnIndex("ordernum"));//病种排序
                int deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));//病种删除标记
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));//病种更新时间
                Cancer cancer = new Cancer(id, name, orderNum, deleteFlag, updateTime);
                cancers.add(cancer);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return cancers;
    }

    public static void reset() {
        // Releases the current instance and clears the field so that the next getInstance builds a
        // new one.
        getInstance().release();
        mInstance = null;
    }
}
