/*
 * Caches doctor records in the local "mingyi_table" table and reads them back as DoctorInfo
 * objects. Every static method reaches the database through the lazily created singleton's
 * sqliteDB(), so reset must come before the next getInstance whenever the underlying database is
 * to be reopened. Writes are upserts keyed on doctorid: insertInfo asks isExist first and then
 * routes to update or a plain insert. Reads rebuild each object column by column and turn the
 * stored 0/1 integers back into booleans.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.DoctorInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeMingyiSqlManager extends AbstractSQLManager{

    /**
     * Shared instance, built on the first getInstance call and cleared by reset so that the next
     * call builds a fresh one.
     */
    private static HomeMingyiSqlManager sInstance;
    public static HomeMingyiSqlManager getInstance(){
        if(sInstance == null)
        {
            sInstance = new HomeMingyiSqlManager();
        }
        return sInstance;
    }

    /**
     * infos must not be null. Each result of insertInfo that is not -1 is kept, so the list can be
     * shorter than the input and need not line up with it index by index. For existing doctors it
     * holds update row counts, and for new ones it holds insert row ids.
     */
    public static ArrayList<Long> batchInsertMingyiInfo(List<DoctorInfo> infos)
    {
        ArrayList<Long> opList = new ArrayList<Long>();
        for(DoctorInfo c : infos)
        {
            long ret = insertInfo(c);
            if(ret != -1)
            {
                opList.add(ret);
            }
        }
        return opList;
    }


    /**
     * Upsert. A null info returns -1. If the doctorid is already stored, the result is the number
     * of rows updated rather than a row id. Otherwise SQLiteDatabase.insert returns the new row
     * id, or -1 on failure.
     */
    public static long insertInfo(DoctorInfo info)
    {
        if (info == null)
        {
            return -1;
        }
        // This check must run before the insert, or repeated saves would add duplicate doctorid
        // rows.
        if (isExist(info.getDoctorId()))
        {
            return update(info);
        }
        return getInstance().sqliteDB().insert("mingyi_table", null, info.buildContentValues());
    }


    /**
     * Overwrites every column of the rows whose doctorid matches and returns how many rows
     * changed. That count is 0 when none match, and -1 for null.
     */
    public static int update(DoctorInfo info)
    {

        if (info == null)
        {
            return -1;
        }
        String strWhere = "doctorid = ? " ;
        String[] whereValue = new String[]{info.getDoctorId()};
        return getInstance().sqliteDB().update("mingyi_table", info.buildContentValues(), strWhere, whereValue);
    }


    /**
     * True only when at least one row has this doctorid. A null cursor or any exception gives
     * false, which leads insertInfo to try a fresh insert. The finally block closes the cursor on
     * every return path.
     */
    public static boolean isExist(String doctorid)
    {
        String strWhere = "doctorid = ?";
        String[] whereValue = new String[]{doctorid};
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("mingyi_table", null, strWhere, whereValue, null, null, null);
            if (cursor == null)
            {
                return false;
            }
            if (cursor.getCount() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }


    /**
     * Returns every cached doctor in table order, as an empty list (never null) when there are
     * none. If reading fails partway, the rows mapped before the error are still returned.
     */
    public static ArrayList<DoctorInfo> getMingyiInfos(){
        ArrayList<DoctorInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("mingyi_table", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    DoctorInfo info = new DoctorInfo();
                    info.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
                    info.setName(cursor.getString(cursor.getColumnIndex("name")));
                    info.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    info.setHospital(cursor.getString(cursor.getColumnIndex("hospital")));
                    info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    int iconsulation = cursor.getInt(cursor.getColumnIndex("consultation"));
                    // Flags are stored as integers, and only 1 reads as true. A stored 0 or 2 both
                    // give false.
                    info.setConsultation(iconsulation == 1);
                    int iopknife = cursor.getInt(cursor.getColumnIndex("opknife"));
                    info.setOpknife(iopknife == 1);
                    info.setSkillDesc(cursor.getString(cursor.getColumnIndex("skillDesc")));
                    infos.add(info);
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return infos;
    }


    /**
     * Returns the number of rows removed. A null id is turned by String.valueOf into the text
     * "null" and matches only rows holding that text.
     */
    public static int delMingyi(String doctorid){
        String where = "doctorid = ?";
        return getInstance().sqliteDB().delete("mingyi_table", where, new String[]{String.valueOf(doctorid)});
    }

    public static int deleteAll()
    {
        return deleteAll(null);
    }



    /**
     * Uses the given database when it is not null and the shared one otherwise. It clears the
     * whole table and returns the number of rows removed.
     */
    public static int deleteAll(SQLiteDatabase sql)
    {
        if (sql == null)
        {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("mingyi_table", null, null);
    }

    /**
     * Same effect as deleteAll() through the shared database.
     */
    public static int delAllMingyi(){
        return getInstance().sqliteDB().delete("mingyi_table", null, null);
    }


    /**
     * 批量删除名医信息.
     * @param infos
     * @param flag
     * @return
     */
    public static ArrayList<Long> batchDelMingyi(List<DoctorInfo> infos, int flag)
    {
        // delete returns a row count of 0 or more, so the -1 test always passes and the list gets
        // one count per input doctor, including 0 for ids that matched nothing.
        ArrayList<Long> opList = new ArrayList<Long>();
        for(DoctorInfo c : infos)
        {
            long ret = delMingyi(c.getDoctorId());
            if(ret != -1)
            {
                opList.add(ret);
            }
        }
        return opList;
    }



    /**
     * getInstance here creates an instance if none exists, so release always has a target before
     * the reference is dropped.
     */
    public static void reset(){
        getInstance().release();
        sInstance = null;
    }


}
