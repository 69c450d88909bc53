/*
 * Keeps chat drafts in the draftbox table, one row per mRecipients and voipAccount pair, scoped to
 * the logged-in user's saved id in the doctorid column. insert looks the pair up through
 * queryDraft, then either updates the matching row through updatecontact or inserts a new one;
 * delDraft removes a row by the same three keys. Each static method reaches the database through
 * the lazily created singleton. reset releases that instance and drops it, so the next call builds
 * a fresh one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.DraftBoxBean;
import com.zenlevio.tumour.user.UserManager;

public class DraftOrderSqlManage extends AbstractSQLManager {

    private static DraftOrderSqlManage mInstance = null;

    public static DraftOrderSqlManage getInstance() {
        if (mInstance == null) {
            mInstance = new DraftOrderSqlManage();
        }
        return mInstance;
    }

    /**
     * Returns -1 for null input. Otherwise it returns the affected-row count when a row already
     * exists for the pair, or the new row id from SQLite insert, which is -1 if the insert fails.
     */
    public static long insert(DraftBoxBean con) {

        long id = -1;
        if (con == null) {
            return id;
        }
        //判断是否存在了,如果存在就做更新
        DraftBoxBean contact = queryDraft(con.getmRecipients(), con.getVoipAccount());
        if (contact != null) {
            id = updatecontact(con);
        } else {
            id = getInstance().sqliteDB().insert("draftbox", null, con.buildContentValues());
        }
        return id;
    }

    public static int updatecontact(DraftBoxBean con) {
        int update = -1;
        if (con == null) {
            return update;
        }
        // The doctorid filter takes the current saved id rather than con's own doctorid, so only
        // the logged-in user's draft for this pair is updated.
        String where = "mRecipients=? and voipAccount=? and doctorid=?";
        String[] whereArgs = new String[]{con.getmRecipients(), con.getVoipAccount(),
                UserManager.getInstance().getSaveID()};

        update = getInstance().sqliteDB().update("draftbox", con.buildContentValues(), where, whereArgs);

        return update;
    }

    public static DraftBoxBean queryDraft(String mRecipients, String voipAccount) {
        String sql = "select * from draftbox " +
                " where mRecipients =?"
                + " and voipAccount=?"
                + " and doctorid=?";
        Cursor cursor = null;
        DraftBoxBean contact = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{mRecipients, voipAccount, UserManager.getInstance().getSaveID()});
            // With no match, contact stays null and null is returned. If several rows match, each
            // pass of the loop overwrites the same bean, so the last row's values are the ones
            // returned.
            if (cursor != null && cursor.getCount() > 0) {
                contact = new DraftBoxBean();

                if (cursor.moveToFirst()) {
                    do {
                        String mRecipients1 = cursor.getString(cursor.getColumnIndex("mRecipients"));
                        String voipAccount1 = cursor.getString(cursor.getColumnIndex("voipAccount"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        String state = cursor.getString(cursor.getColumnIndex("state"));
                        String doctorId = cursor.getString(cursor.getColumnIndex("doctorid"));

                        contact.setContent(content);
                        contact.setDoctorid(doctorId);
                        contact.setmRecipients(mRecipients1);
                        contact.setVoipAccount(voipAccount1);
                        contact.setState(state);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contact;
    }

    //删除所有草稿目录的内容
    public static int deleteAll() {
        // A null where clause deletes every draftbox row for all doctorids, not just the current
        // user's.
        return getInstance().sqliteDB().delete("draftbox",
                null, null);
    }

    public static int delDraft(String mRecipients, String voipAccount) {
        String where = "mRecipients=? and voipAccount=? and doctorid=?";
        return getInstance().sqliteDB().delete("draftbox", where,
                new String[]{mRecipients, voipAccount, UserManager.getInstance().getSaveID()});

    }

    /**
     * After release the singleton is cleared, so getInstance creates a new manager on its next
     * call.
     */
    public static void reset() {
        getInstance().release();
        mInstance = null;
    }
}
