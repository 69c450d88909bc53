/*
 * Stores home-page banner records in the "benner" table through a lazily created singleton whose
 * sqliteDB() handle the static methods use. Records go in one at a time or as a list, are wiped
 * with deleteAll, and are read back as ADInfoBean objects by queryAll. reset releases the
 * singleton so that the next call builds a fresh one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.ADInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Banner数据保存
 *
 */
public class BennerBeanSqlManager extends AbstractSQLManager {

    private static BennerBeanSqlManager mInstance;

    /**
     * Creates the instance on first use and returns that same one until reset clears the field.
     */
    public static BennerBeanSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new BennerBeanSqlManager();
        }
        return mInstance;
    }

    /**
     * 功能：保存单个Banner
     *
     * @param bean 保存的对象
     * @return long
     */
    public static long insert(ADInfoBean bean) {
        if (null == bean) {
            return -1;
        } else {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so -1
            // here covers both a null bean and a failed write.
            return getInstance().sqliteDB().insert("benner", null, bean.buildContentValues());
        }
    }

    /**
     * Returns how many beans were written, and a null list gives 0. Null or failed elements are
     * skipped, so three beans with one null give 2.
     */
    public static int insert(List<ADInfoBean> beans) {
        if (null == beans) {
            return 0;
        } else {
            int saveSuccess = 0;
            for (int i = 0, size = beans.size(); i < size; i++) {
                if (insert(beans.get(i)) != -1) {
                    saveSuccess++;
                }
            }
            return saveSuccess;
        }
    }


    /**
     * 功能：删除所有的Banner
     *
     * @return int
     */
    public static int deleteAll() {
        return deleteAll(null);
    }

    /**
     * A null handle falls back to the singleton's database, and every row goes because no where
     * clause is given.
     */
    public static int deleteAll(SQLiteDatabase sql) {
        if (null == sql) {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("benner", null, null);
    }

    /**
     * 功能：查询所有的Banner
     * 返回：List<ADInfoBean>
     */
    public static List<ADInfoBean> queryAll() {

        List<ADInfoBean> beans = new ArrayList<>();

        SQLiteDatabase sql = getInstance().sqliteDB();

        String queryStatement = "select * from benner";

        Cursor cursor = sql.rawQuery(queryStatement, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (null != cursor && cursor.moveToFirst()) {
            do {
                String relationId = cursor.getString(cursor.getColumnIndex("relationId"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                String targetUrl = cursor.getString(cursor.getColumnIndex("targetUrl"));
                int jumpType = cursor.getInt(cursor.getColumnIndex("jumpType"));

                ADInfoBean bean = new ADInfoBean();

                bean.setRelationId(relationId);
                bean.setmAdName(name);
                bean.setmImageUrl(imageUrl);
                bean.setmTargetUrl(targetUrl);
                bean.setJumpType(jumpType);

                beans.add(bean);

            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return beans;
    }

    public static void reset() {
        // release is called on the current instance before the field is nulled; if no instance
        // exists yet, getInstance creates one first.
        getInstance().release();
        mInstance = null;
    }
}
