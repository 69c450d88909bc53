/*
 * Stores the launch-screen images in the local "start_image" table, keyed by an integer id. Single
 * and list inserts, id-based update and delete, and full clears write the table. The read helpers
 * rebuild StartImage objects from all nine columns. queryDisplayImage builds on queryAll to choose
 * which image to show, by comparing a time string against each image's window. Every method
 * reaches the database through the lazily created singleton, and reset releases it.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.user.bean.StartImage;

import java.util.ArrayList;
import java.util.List;

public class StartImageSqlManager extends AbstractSQLManager{
    
    /**
     * Shared instance, built on first getInstance and cleared by reset.
     */
    private static StartImageSqlManager mInstance;
    
    public static StartImageSqlManager getInstance(){
        if(mInstance == null){
            mInstance = new StartImageSqlManager();
        }
        return mInstance;
    }
    
    /**
     * Returns the new row id, or -1 for null input or a rejected insert. There is no existence
     * check, so callers pair it with isExist or update to avoid duplicates.
     */
    public static long insert(StartImage startImage){
        if(startImage == null){
            return -1l;
        }
        return getInstance().sqliteDB().insert("start_image",null,startImage.buildContentValues());
    }

    /**
     * Returns how many items saved, 0 for a null list. A null element or a failed insert is not
     * counted. For example, three items with one rejected return 2.
     */
    public static int insert(List<StartImage> startImages){
        if(startImages == null){
	    	return 0;
	    }
	    
	    int saveSuccess = 0;
	    int size = startImages.size();
	    StartImage startImage = null;
	    for(int i = 0;i<size;i++){
	    	startImage = startImages.get(i);
	    	if(insert(startImage)!=-1){
	    		saveSuccess++;
	    	}
	    }
	    
	    return saveSuccess;
    }
    
    /**
     * 删除开屏界面图片
     * @param startImage
     * @return
     */
    public static long delete(StartImage startImage){
    	if(startImage == null){
            return -1l;
        }
    	// The id is passed as text for the "id=?" placeholder. The result is the number of rows
    	// removed, 0 when the id is absent.
    	int rows = getInstance().sqliteDB().delete("start_image", "id=?", new String[]{startImage.getId()+""});
    	return rows;
    }

    /**
     * Writes all columns onto the row with this id and returns the rows changed, or -1 for null.
     */
    public static long update(StartImage startImage){
        if(startImage == null){
        	return -1l;
        }
        ContentValues values = startImage.buildContentValues();
        int rows = getInstance().sqliteDB().update("start_image", values, "id=?", new String[]{startImage.getId()+""});
        return rows;
    }

    /**
     * Reads every stored id into a list and then checks whether this image's id is among them. It
     * is false for null input or an empty table.
     */
    public static boolean isExist(StartImage startImage){
    	if(startImage==null){
    		return false;
    	}
    	
    	boolean isExist = false;
    	List<Integer> ids = new ArrayList<Integer>();
    	SQLiteDatabase db = getInstance().sqliteDB();
    	String queryStatement = "select id from "+"start_image";
    	Cursor cursor = db.rawQuery(queryStatement, null);
    	if(cursor!=null&&cursor.moveToFirst()){
    		do{
    			int id = cursor.getInt(cursor.getColumnIndex("id"));
    			ids.add(id);
    		}while(cursor.moveToNext());
    	}
    	if(cursor!=null){
    		cursor.close();
    	}
    	
    	isExist = ids.contains(startImage.getId());
    	return isExist;
    }
    
    public static int deleteAll(){
        return deleteAll(null);
    }

    /**
     * Clears all images through the given database, or through the shared one when null, and
     * returns the count removed.
     */
    public static int deleteAll(SQLiteDatabase sqlite){
        SQLiteDatabase db = null;
        if(sqlite == null){
            db = getInstance().sqliteDB();
        }else{
            db = sqlite;
        }
        int rows = db.delete("start_image", null, null);
        return rows;
    }

    /**
     * Returns the largest modifyTime, or null when the table is empty. The sort is a text
     * comparison, so the values must share a format that orders correctly as text.
     */
    public static String queryModifyTime(){
        String modifyTime = null;
        SQLiteDatabase db = getInstance().sqliteDB();
        String queryStatement = "select modifyTime from "+"start_image order by modifyTime DESC";
        Cursor cursor = db.rawQuery(queryStatement, null);
        if(cursor!=null&&cursor.moveToFirst()){
            modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
        }
        if(cursor!=null){
            cursor.close();
        }
        return modifyTime;
    }
    
    /**
     * The int id is concatenated straight into the SQL. It returns null when no row has that id,
     * and otherwise builds from the first match.
     */
    public static StartImage query(int id) {
        StartImage startImage = null;
        SQLiteDatabase db = getInstance().sqliteDB();
        String queryStatement = "select * from "+"start_image where id="+id;
        Cursor cursor = db.rawQuery(queryStatement, null);
        if(cursor!=null&&cursor.moveToFirst()){
            int dbId = cursor.getInt(cursor.getColumnIndex("id"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
            String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
            String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
            String modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
            String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            int isExsit = cursor.getInt(cursor.getColumnIndex("isExsit"));
            int visible = cursor.getInt(cursor.getColumnIndex("visible"));
            startImage = new StartImage(dbId, url, createTime, beginTime, endTime, modifyTime, localPath, isExsit, visible);
        }
        if(cursor!=null){
            cursor.close();
        }
        return startImage;
	}

    /**
     * Returns every image, newest createTime first by text order, as an empty list when none are
     * stored.
     */
    public static List<StartImage> queryAll() {
        List<StartImage> startImages = new ArrayList<StartImage>();
        SQLiteDatabase db = getInstance().sqliteDB();
        String queryStatement = "select * from "+"start_image order by createTime desc";
        Cursor cursor = db.rawQuery(queryStatement, null);
        if(cursor!=null&&cursor.moveToFirst()){
            do{
                int dbId = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
                String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                int isExsit = cursor.getInt(cursor.getColumnIndex("isExsit"));
                int visible = cursor.getInt(cursor.getColumnIndex("visible"));
                StartImage startImage = new StartImage(dbId, url, createTime, beginTime, endTime, modifyTime, localPath, isExsit, visible);
                startImages.add(startImage);
            }while(cursor.moveToNext());
        }
        if(cursor!=null){
            cursor.close();
        }
        return startImages;
    }
    
    /**
     * Returns the first image, in queryAll's newest-first order, that is visible and whose window
     * holds timeNow strictly. The result is null when none qualify. timeNow and each begin and end
     * time must not be null.
     */
    public static StartImage queryDisplayImage(String timeNow) {
        StartImage displayStartImage = null;
        List<StartImage> startImages = queryAll();
        int size = startImages.size();
        StartImage startImage = null;
        for(int i = 0;i<size;i++){
            startImage = startImages.get(i);
            // Strings compare lexicographically. With equal-length times, begin "100" and end
            // "200" match now "150", but not "100" or "200" themselves. visible must equal 1.
            if(timeNow.compareTo(startImage.getBeginTime())>0 && timeNow.compareTo(startImage.getEndTime())<0 && startImage.getVisible()==1){
                displayStartImage = startImage;
                break;
            }
        }
        return displayStartImage;
    }

    /**
     * getInstance may create an instance just to release it, after which the reference is cleared.
     */
    public static void reset(){
        getInstance().release();
        mInstance = null;
    }
}
