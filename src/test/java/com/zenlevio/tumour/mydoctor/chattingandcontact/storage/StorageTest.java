/*
 * Robolectric tests of the app's SQLite layer, each acting directly on a fresh install's store.
 * They cover de-duplicated, newest-first search history; favourite flags, where 2 removes a row;
 * the presence of every manager's tables; how statements on system_notice affect im_thread; and
 * upgrading a store left at an older schema version. Managers are reset where a test needs the
 * shared database reopened. Raw SQL is used where a manager offers no call.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.db.SearchHistoryTable;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.personalcenter.collection.bean.CollectionArticleInfo;
import com.zenlevio.tumour.user.User;
import com.zenlevio.tumour.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The rules of the local store that the screens rest on, on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void aSearchTermIsListedOnceNewestFirstAndTheHistoryClears() throws Exception {
        SearchHistoryTable.insertSearchHistory("肺癌");
        // Short sleeps keep the three inserts at distinct times, so the newest-first order is
        // unambiguous.
        Thread.sleep(2);
        SearchHistoryTable.insertSearchHistory("肺癌");
        Thread.sleep(2);
        SearchHistoryTable.insertSearchHistory("胃癌");
        // Searching 肺癌 twice leaves one entry, and 胃癌, searched last, comes first.
        assertEquals(Arrays.asList("胃癌", "肺癌"), SearchHistoryTable.getSearchHistory());

        SearchHistoryTable.deleteAll();
        assertEquals(Collections.emptyList(), SearchHistoryTable.getSearchHistory());
    }

    @Test
    public void favouritesKeepTheirDeleteFlagAndFlagTwoRemovesThem() {
        User user = new User();
        user.setId("u1");
        UserManager.getInstance().saveUser(user);
        // Reset so the favourites manager opens the store under the user id just saved.
        CollectionArticleInfoSqlManager.reset();

        CollectionArticleInfoSqlManager.batchInsertArticleInfo(Arrays.asList(favourite("a1", 1), favourite("a2", 3)));
        assertEquals(2, CollectionArticleInfoSqlManager.getArticleInfos("u1").size());
        // Row 1 is a2, which keeps the flag 3 it was inserted with rather than being normalised.
        assertEquals(3, CollectionArticleInfoSqlManager.getArticleInfos("u1").get(1).getDeleteFlag());

        // Inserting a1 again with flag 2 deletes it rather than updating it, leaving only a2.
        CollectionArticleInfoSqlManager.batchInsertArticleInfo(Collections.singletonList(favourite("a1", 2)));
        assertEquals(1, CollectionArticleInfoSqlManager.getArticleInfos("u1").size());
        assertEquals("a2", CollectionArticleInfoSqlManager.getArticleInfos("u1").get(0).getArticleId());
    }

    @Test
    public void everyManagersTableExistsAndANoticeTouchesOnlyItsOwnSession() {
        ContactSqlManager.reset();
        ECContacts contact = new ECContacts("c1");
        contact.setNickname("医生甲");
        // insertContact returns -1 on failure.
        assertTrue(ContactSqlManager.insertContact(contact) != -1);
        assertEquals(Collections.singletonList("医生甲"), ContactSqlManager.getContactRemark(new String[]{"c1"}));

        SQLiteDatabase db = ContactSqlManager.getInstance().sqliteDB();
        // Deleting from each table fails if the table is missing, so this loop doubles as an
        // existence check.
        for (String table : new String[]{"groups", "collectionarticle", "collectionarticleTow"}) {
            db.delete(table, null, null);
        }
        // Two threads in sessions 1 and 2, both of type 1 and boxType 0.
        db.execSQL("insert into im_thread (ID, sessionId, contactid, type, boxType) values (1, 1, 'a', 1, 0), (2, 2, 'b', 1, 0)");
        // A notice for session 1 only is inserted, marked read and deleted, so any trigger on
        // system_notice fires on all three statements.
        db.execSQL("insert into system_notice (notice_id, sid, isRead, dateCreated) values ('n1', 1, 0, '1')");
        db.execSQL("update system_notice set isRead = 1");
        db.execSQL("delete from system_notice");
        // Thread 2 belongs to another session, so its type and boxType must come out unchanged.
        Cursor other = db.rawQuery("select type, boxType from im_thread where ID = 2", null);
        other.moveToFirst();
        assertEquals(1, other.getInt(0));
        assertEquals(0, other.getInt(1));
        other.close();
    }

    @Test
    public void aStoreOfAnOlderVersionOpensUpgraded() {
        ContactSqlManager.reset();
        // Removes any store already on disk, so the manager finds only the old-version file built
        // below.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("tumorP.db");
        file.delete();
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table group_members (ID integer primary key, group_id text)");
        old.execSQL("create table groups (ID integer primary key)");
        old.execSQL("create table benner (id integer primary key, name text)");
        // Version 20 with a reduced schema stands as the older store the manager must upgrade when
        // it opens.
        old.setVersion(20);
        old.close();

        // Opening through the manager runs the upgrade, and the query succeeds only if
        // doctorContacts now exists with a headImgFlag column. The store starts empty, so the
        // count is 0.
        Cursor upgraded = ContactSqlManager.getInstance().sqliteDB().rawQuery("select headImgFlag from doctorContacts", null);
        assertEquals(0, upgraded.getCount());
        upgraded.close();
    }

    /**
     * A favourite for user u1 with the given article id and delete flag.
     */
    private static CollectionArticleInfo favourite(String articleId, int deleteFlag) {
        CollectionArticleInfo info = new CollectionArticleInfo();
        info.setArticleId(articleId);
        info.setUserId("u1");
        info.setDeleteFlag(deleteFlag);
        return info;
    }
}
