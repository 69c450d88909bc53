/*
 * Stores announcement records in the local "notice_table" table and reads them back newest first.
 * Unlike the doctor and article managers, inserts never check for an existing row, so saving the
 * same notice twice stores it twice. All access goes through the singleton's sqliteDB(), and reset
 * releases that instance so the next call creates a new one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.AnnouncementInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeNoticeSqlManager extends AbstractSQLManager{

    /**
     * Shared instance, created on first use and cleared by reset.
     */
    private static HomeNoticeSqlManager sInstance;
    public static HomeNoticeSqlManager getInstance(){
        if(sInstance == null)
        {
            sInstance = new HomeNoticeSqlManager();
        }
        return sInstance;
    }

    /**
     * infos must not be null. Failed inserts (-1) are skipped, so the returned row ids can be
     * fewer than the inputs.
     */
    public static ArrayList<Long> batchInsertNotices(List<AnnouncementInfo> infos)
    {
        ArrayList<Long> opList = new ArrayList<Long>();
        for(AnnouncementInfo c : infos)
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
     * Always appends a row. It returns the new row id, or -1 for null input or a failed insert.
     */
    public static long insertInfo(AnnouncementInfo info)
    {
        if (info == null)
        {
            return -1;
        }
        return getInstance().sqliteDB().insert("notice_table", null, info.buildContentValues());
    }

    /**
     * Returns an empty list rather than null when the table is empty or the query throws.
     */
    public static ArrayList<AnnouncementInfo> getNoticeInfos(){
        ArrayList<AnnouncementInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorted on ordertime descending, so the largest stored time comes first. For example,
            // stored times 5 and 9 come back in the order 9, 5.
            cursor = getInstance().sqliteDB().query("notice_table", null, null, null, null, null, "ordertime desc");
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    AnnouncementInfo info = new AnnouncementInfo();
                    info.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
                    info.setDoctorName(cursor.getString(cursor.getColumnIndex("doctorname")));
                    info.setAppointmentType(cursor.getString(cursor.getColumnIndex("appointmenttype")));
                    info.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    // ordertime is read as a long, unlike the text columns around it.
                    info.setOrderTime(cursor.getLong(cursor.getColumnIndex("ordertime")));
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

    public static int deleteAll()
    {
        return deleteAll(null);
    }



    /**
     * Clears the table through the given database, or through the shared one when null, and
     * returns the number of rows deleted.
     */
    public static int deleteAll(SQLiteDatabase sql)
    {
        if (sql == null)
        {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("notice_table", null, null);
    }


    /**
     * Same effect as deleteAll().
     */
    public static int delAllNotice(){
        return getInstance().sqliteDB().delete("notice_table", null, null);
    }

    /**
     * Releases the current instance, creating one first if needed, and drops the reference.
     */
    public static void reset(){
        getInstance().release();
        sInstance = null;
    }
}
