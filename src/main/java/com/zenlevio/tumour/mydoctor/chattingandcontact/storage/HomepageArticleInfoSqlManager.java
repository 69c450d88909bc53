/*
 * Keeps homepage articles in the local "homepage_article_info" table, keyed by articleId.
 * insertArticleInfo upserts by checking isExist and then calling update or insert. The read
 * helpers run a full "select *" and either map each row back to a HomepageArticleInfo or only
 * inspect the row count. Every method uses the lazily created singleton's sqliteDB(), and reset
 * releases it so the next call reopens through a new instance. The count helpers, hasArticle and
 * getNumById, load the whole table and compare its size against 0 and 10.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.HomepageArticleInfo;

import java.util.ArrayList;
import java.util.List;

public class HomepageArticleInfoSqlManager extends AbstractSQLManager {

    /**
     * Shared instance, created on first getInstance and cleared by reset.
     */
    private static HomepageArticleInfoSqlManager sInstance;


    public static HomepageArticleInfoSqlManager getInstance(){
        if(sInstance == null)
        {
            sInstance = new HomepageArticleInfoSqlManager();
        }
        return sInstance;
    }


    /**
     * infos must not be null. Results of -1 are dropped. The rest mix update counts for existing
     * articles with new row ids for inserted ones.
     */
    public static ArrayList<Long> batchInsertArticleInfo(List<HomepageArticleInfo> infos)
    {
        ArrayList<Long> opList = new ArrayList<Long>();
        for(HomepageArticleInfo c : infos)
        {
            long ret = insertArticleInfo(c);
            if(ret != -1)
            {
                opList.add(ret);
            }
        }
        return opList;
    }


    /**
     * Returns -1 for null. For an articleId already stored, it returns the number of rows updated.
     * Otherwise it returns the insert row id, or -1 if SQLite rejects the row.
     */
    public static long insertArticleInfo(HomepageArticleInfo info)
    {
        if (info == null)
        {
            return -1;
        }
        // Checked before inserting so that repeated downloads of the same article do not create
        // duplicate rows.
        if (isExist(info.getArticleId()))
        {
            return update(info);
        }
        return getInstance().sqliteDB().insert("homepage_article_info", null, info.buildContentValues());
    }
    public static int deleteAll()
    {
        return deleteAll(null);
    }



    /**
     * Uses the caller's database when it is given, otherwise the shared one. It deletes every
     * article row and returns the count.
     */
    public static int deleteAll(SQLiteDatabase sql)
    {
        if (sql == null)
        {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("homepage_article_info", null, null);
    }


    /**
     * True when any row has this articleId. A null id becomes the text "null" through
     * String.valueOf. A null cursor or an exception yields false, and the cursor is closed in
     * finally on every path.
     */
    public static boolean isExist(String articleId)
    {
        String sql = "select * from " + "homepage_article_info" +" where articleId = ?";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(articleId)});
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
     * Maps every stored article back into an object, in whatever order SQLite returns rows since
     * no ORDER BY is given. It returns an empty list when the table is empty or the query fails.
     */
    public static ArrayList<HomepageArticleInfo> getArticleInfos(){
        ArrayList<HomepageArticleInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from homepage_article_info ";
            cursor = getInstance().sqliteDB().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    HomepageArticleInfo info = new HomepageArticleInfo();
                    info.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
                    // readCount is read as an integer, while every other field is read as text.
                    info.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
                    info.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                    info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    info.setArticleUrl(cursor.getString(cursor.getColumnIndex("articleUrl")));
                    info.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    info.setType(cursor.getString(cursor.getColumnIndex("type")));
                    info.setPreviewImg(cursor.getString(cursor.getColumnIndex("previewImg")));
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
     * True only when the table holds at least one row. Query errors leave it false.
     */
    public static boolean hasArticle(){
        boolean hasArticle = false;
        Cursor cursor = null;
        try {
            String sql = "select * from homepage_article_info ";
            cursor = getInstance().sqliteDB().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                hasArticle = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return hasArticle;
    }

    /**
     * Removes rows with this articleId and returns how many went.
     */
    public static int delArticle(String articleId){
        String where = "articleId = ?";
        return getInstance().sqliteDB().delete("homepage_article_info", where, new String[]{String.valueOf(articleId)});
    }


    public static int delAllArticle(){
        return getInstance().sqliteDB().delete("homepage_article_info", null, null);
    }


    /**
     * Replaces all columns of the matching article and returns the affected row count, or -1 when
     * info is null.
     */
    public static int update(HomepageArticleInfo info)
    {
        if (info == null)
        {
            return -1;
        }
        String strWhere = " articleId=?  " ;
        String[] whereValue = new String[]{info.getArticleId()};
        return getInstance().sqliteDB().update("homepage_article_info", info.buildContentValues(), strWhere, whereValue);
    }

    /**
     * 批量删除文章.
     * @param infos
     * @param flag
     * @return
     */
    public static ArrayList<Long> batchDelArticleInfo(List<HomepageArticleInfo> infos, int flag)
    {
        // delete returns 0 or more, so every input adds one count to the list.
        ArrayList<Long> opList = new ArrayList<Long>();
        for(HomepageArticleInfo c : infos)
        {
            long ret = delArticle(c.getArticleId());
            if(ret != -1)
            {
                opList.add(ret);
            }
        }
        return opList;
    }

    /**
     * Despite taking no id, it counts all rows and is true only above 10. For example, 10 rows
     * give false and 11 give true. A null cursor or an error gives false.
     */
    public static boolean getNumById(){
        String sql = "select * from " + "homepage_article_info";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, null);
            if (cursor == null)
            {
                return false;
            }
            if (cursor.getCount() > 10)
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
     * getInstance may build an instance just so it can be released, and the field is then cleared.
     */
    public static void reset(){
        getInstance().release();
        sInstance = null;
    }
}
