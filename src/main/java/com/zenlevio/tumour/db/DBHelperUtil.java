/*
 * Hands out one shared writable SQLiteDatabase guarded by an open counter. Every getDatabase call
 * must be matched by exactly one closeDatabase call: the file is really opened on the first
 * outstanding request and really closed when the count falls back to zero. The helper is created
 * lazily with the app's versionCode as its schema version.
 */
package com.zenlevio.tumour.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

class DBHelperUtil {
  private static SQLiteDatabase mDatabase;
  private static AtomicInteger mOpenCounter = new AtomicInteger();
  private static OpenHelper mOpenHelper;
  private Context mContext;
  private SQLiteDatabase db = null;
  private static int versionCode = 1;
  private Cursor c;
  private static final String TAG = "DBHelperUtil";

  private static final String DB_NAME = "jd.db";

  public DBHelperUtil(Context context)
  {
    this.mContext = context;
  }
  
  static synchronized SQLiteDatabase getDatabase(){
      return openDatabase();
  }
  
  private static synchronized void createSQLiteOpenHelper() {
	  if(mOpenHelper == null){
		  LogUtil.d(TAG, "createSQLiteOpenHelper");
		  try {
              // If this lookup throws, versionCode keeps its previous value, initially 1.
              versionCode = MyApp.instance.getPackageManager().
              getPackageInfo(MyApp.instance.getPackageName(), 0).versionCode;
          } catch (Exception e) {
              e.printStackTrace();
          }
		  mOpenHelper = new OpenHelper(MyApp.instance, DB_NAME, null, versionCode);
	  }
  } 
  
  private static synchronized SQLiteDatabase openDatabase() {
	  createSQLiteOpenHelper();
	  LogUtil.d(TAG, "open database, count=" + mOpenCounter.intValue());
	  // Only the step from 0 to 1 opens the file; callers while the count stays above zero reuse
	  // mDatabase.
	  if(mOpenCounter.incrementAndGet() == 1){
		  try {
			  mDatabase = mOpenHelper.getWritableDatabase();
			  LogUtil.d(TAG, "real open database");
		  } catch (Exception e) {
			  // The database file is deleted and opened once more, which discards all stored data;
			  // if this second attempt also fails, the exception goes to the caller.
			  e.printStackTrace();
			  MyApp.instance.deleteDatabase(DB_NAME);
			  mDatabase = mOpenHelper.getWritableDatabase();
			  LogUtil.d(TAG, "real open database in exception");
		  }
	  }
	  return mDatabase;
  }
  
  static synchronized void closeDatabase(){
	  LogUtil.d(TAG, "close database, count=" + mOpenCounter.intValue());
	  // Closing only at zero keeps the connection open while any other caller still holds it.
	  if(mOpenCounter.decrementAndGet() == 0){
		  LogUtil.d(TAG, "real close database");
		  if(mDatabase != null) mDatabase.close();
	  }
  }

}
