/*
 * Stores health column entries (id, name and sort value) in the "Column_Ids" table, keyed by cId,
 * through a lazily created singleton. insert upserts one entry and uses isThere to choose between
 * updatecontact and a plain insert; the list form repeats this for each entry. queryAll reads
 * every row back, and getColumnNameByID looks up a single name.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.ColumnId;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康专栏
 *
 */
public class ColumnSqlManager extends AbstractSQLManager {

    private static ColumnSqlManager mInstance;

    public static ColumnSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new ColumnSqlManager();
        }
        return mInstance;
    }

    /**
     * 功能：保存单个专栏
     *
     * @param columnIds 保存的对象
     * @return long
     */
    public static long insert(ColumnId columnIds) {
        if (null == columnIds) {
            return -1;
        } else {
            boolean isThere = isThere(columnIds.getColumnid());
            if (isThere) {
                return updatecontact(columnIds);
            } else {
                return getInstance().sqliteDB().insert("Column_Ids", null, columnIds.buildContentValues());
            }
        }
    }

    /**
     * 查询专栏是否已存在
     */
    public static boolean isThere(String columnId) {

        String sql = "select * from Column_Ids where cId =?";
        Cursor cursor = null;

        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(columnId)});
            if (null == cursor) {
                return false;
            }
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Rewrites every row with a matching cId using the entry's values. Returns the rows changed,
     * or -1 for a null entry.
     */
    public static int updatecontact(ColumnId columnId) {
        if (null == columnId) {
            return -1;
        } else {
            String whereClause = "cId=?";
            String[] whereArgs = new String[]{columnId.getColumnid()};

            int updateID = getInstance().sqliteDB().update("Column_Ids", columnId.buildContentValues(),
                    whereClause, whereArgs);

            return updateID;
        }
    }


    /**
     * 功能：保存多个专栏
     *
     * @param columnIdsList 保存的对象
     * @return int
     */
    public static int insert(List<ColumnId> columnIdsList) {
        if (null == columnIdsList) {
            return 0;
        } else {
            int saveSuccess = 0;
            for (int i = 0, size = columnIdsList.size(); i < size; i++) {
                if (insert(columnIdsList.get(i)) != -1) {
                    saveSuccess++;
                }
            }
            return saveSuccess;
        }
    }

    /**
     * 功能：删除所有的专栏
     *
     * @return int
     */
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
        return sql.delete("Column_Ids", null, null);
    }


    /**
     * 功能：查询所有的健康专栏
     * 返回：List<ColumnId>
     */
    public static List<ColumnId> queryAll() {

        List<ColumnId> beans = new ArrayList<>();

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them; cSort is
        // only copied onto each bean.
        String queryStatement = "select * from Column_Ids";

        Cursor cursor = getInstance().sqliteDB().rawQuery(queryStatement, null);

        if (null != cursor && cursor.moveToFirst()) {
            do {
                String columnid = cursor.getString(cursor.getColumnIndex("cId"));
                String columnName = cursor.getString(cursor.getColumnIndex("cName"));
                int columnSort = cursor.getInt(cursor.getColumnIndex("cSort"));

                ColumnId bean = new ColumnId();
                bean.setColumnid(columnid);
                bean.setColumnName(columnName);
                bean.setColumnSort(columnSort);

                beans.add(bean);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return beans;
    }

    /**
     * Returns "" when no row matches or when an exception occurs. With several matches, the last
     * row's name wins.
     */
    public static String getColumnNameByID(String columnId) {

        String columnName = "";

        String sql = "select * from Column_Ids  where cId =?";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(columnId)});

            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        columnName = cursor.getString(cursor.getColumnIndex("cName"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return columnName;
    }

    public static void reset() {
        // Releases the current instance and clears the field so that the next getInstance builds a
        // new one.
        getInstance().release();
        mInstance = null;
    }

}
