/*
 * Keeps order rows in the local "orders" table, keyed by the pair of recipient and user id.
 * insertOrder checks that pair with isExit and then updates or inserts. The lookup and delete
 * helpers take only the recipient and pair it with UserManager's saved id, so they act only on the
 * current user's rows. Database access goes through the lazily built singleton, and reset releases
 * it so the next call makes a new one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;

import com.zenlevio.tumour.pay.bean.OrderBean;
import com.zenlevio.tumour.user.UserManager;

public class OrderSqlManager extends AbstractSQLManager{

    /**
     * Shared instance, created on first getInstance and cleared by reset.
     */
    private static OrderSqlManager mInstance;


    public static OrderSqlManager getInstance(){
        if(mInstance == null){
            mInstance = new OrderSqlManager();
        }
        return mInstance;
    }

    /**
     * Returns -1 for null. It returns the updated row count when the recipient and user pair
     * already exists, and otherwise the new row id, or -1 on failure.
     */
    public static long insertOrder(OrderBean orderBean){
        if (orderBean == null)
        {
            return -1;
        }
        return isExit(orderBean.getRecipients(),orderBean.getUserId()) ? updatecontact(orderBean) : insert(orderBean);
    }

    /**
     * True when any row has both this recipient and this user id. It has no try block, so query
     * errors reach the caller, and the cursor is closed only when it is not null.
     */
    private static boolean isExit(String mRecipients,String userId) {
        boolean exit = false;
        String selection = " recipients = ? and userId = ? ";
        String[] selectionArgs = {mRecipients,userId};
        Cursor query = getInstance().sqliteDB().query("orders", null, selection, selectionArgs, null, null, null);
        if (query != null) {
            exit = query.getCount() > 0;
            query.close();
        }
        return exit;
    }

    /**
     * Plain insert with no duplicate check. It returns the row id, or -1.
     */
    public static long insert(OrderBean orderBean) {
        if (orderBean == null)
        {
            return -1;
        }
        return getInstance().sqliteDB().insert("orders",null,orderBean.buildContentValues());
    }


    /**
     * Rewrites all columns of the rows matching the order's recipient and user id and returns how
     * many changed.
     */
    public static int updatecontact(OrderBean orderBean) {
        if (orderBean == null)
        {
            return -1;
        }
        String strWhere = " recipients = ? and userId = ? " ;
        String[] whereValue = new String[]{orderBean.getRecipients(),orderBean.getUserId()};
        return getInstance().sqliteDB().update("orders", orderBean.buildContentValues(), strWhere, whereValue);
    }

    /**
     * Returns the state of the current user's order for this recipient, or -1 when there is none.
     */
    public static int queryStateByrecipients(String recipient) {
        int state = -1;
        String sql = "select * from " + "orders"+"  where recipients = ? and userId = ?";
        Cursor cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(recipient), String.valueOf(UserManager.getInstance().getSaveID())});
        // The loop visits every matching row and keeps overwriting state, so with several matches
        // the last row read wins.
        if (cursor!=null && cursor.getCount()>0&& cursor.moveToFirst()){
            do{
                state = cursor.getInt(cursor.getColumnIndex("state"));
            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return state;
    }

    /**
     * Clears the orders of every user, not just the current one, and returns the number removed.
     */
    public static int deleteAll(){
        return getInstance().sqliteDB().delete("orders", null, null);
    }

    /**
     * Deletes only the current user's rows for this recipient.
     */
    public static int delOrder(String recipients){
        return getInstance().sqliteDB().delete("orders", "recipients = ? and userId = ? ", new String[]{recipients,UserManager.getInstance().getSaveID()});
    }


    /**
     * Returns the orderId of the last matching row for the current user, or an empty string when
     * no row matches.
     */
    public static String getOrderLogByRecipients(String recipient) {
        String orderlog = "";
        String sql = "select * from " + "orders"+"  where recipients = ? and userId = ?";
        Cursor cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(recipient), String.valueOf(UserManager.getInstance().getSaveID())});
        if (cursor!=null && cursor.getCount()>0&& cursor.moveToFirst()){
            do{
                orderlog = cursor.getString(cursor.getColumnIndex("orderId"));
            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return orderlog;
    }

    /**
     * Releases the current instance, creating one first if none exists, and drops it.
     */
    public static void reset(){
        getInstance().release();
        mInstance = null;
    }
}
