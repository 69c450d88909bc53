/*
 * Caches the articles a user has collected in the "collection_article_info" table, scoped by
 * userId, through a private lazily created singleton. Most reads and writes take the user from
 * UserManager's saved ID, while getArticleInfos, delArticle and the delete path of
 * batchInsertArticleInfo take it from the caller or the record. batchInsertArticleInfo applies a
 * change list: deleteFlag 2 removes a row, and anything else goes to insertArticleInfo, which
 * checks isExit and then updates or inserts. The remaining methods list, fetch, count and delete
 * rows, and getUpdataTime returns the newest update_time for the current user.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.personalcenter.collection.bean.CollectionArticleInfo;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储用户收藏文章的表
 *
 */
public class CollectionArticleInfoSqlManager extends AbstractSQLManager {

    private static CollectionArticleInfoSqlManager sInstance;

    /**
     * Private, unlike in the other managers, so callers reach the table only through the static
     * methods.
     */
    private static CollectionArticleInfoSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectionArticleInfoSqlManager();
        }
        return sInstance;
    }

    /**
     * 批量增加好推荐文章信息
     *
     * @param infos
     * @return
     */
    public static ArrayList<Long> batchInsertArticleInfo(List<CollectionArticleInfo> infos) {
        ArrayList<Long> list = new ArrayList<Long>();
        for (CollectionArticleInfo c : infos) {
            if (c.getDeleteFlag() == 2)//删除
            {
                // Deletion uses the record's own userId, whereas the insert path matches on the
                // current saved user ID.
                delArticle(c.getArticleId(), c.getUserId());
            } else {
                long id = insertArticleInfo(c);
                if (id != -1) {
                    list.add(id);
                }
            }

        }
        return list;
    }

    /**
     * 添加好推荐文章
     *
     * @param articleInfo
     * @return
     */
    public static long insertArticleInfo(CollectionArticleInfo articleInfo) {
        if (null == articleInfo) {
            return -1;
        } else {
            boolean isExit = isExit(articleInfo.getArticleId());
            if (isExit) {
                return update(articleInfo);
            } else {
                return getInstance().sqliteDB().insert("collection_article_info", null, articleInfo.buildContentValues());
            }
        }
    }

    /**
     * 功能：删除所有的收藏文章
     *
     * @return int
     */
    public static int deleteAll() {
        return deleteAll(null);
    }

    public static int deleteAll(SQLiteDatabase sql) {
        if (null == sql) {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("collection_article_info", null, null);
    }

    /**
     * 查询当前用户是否已收藏该文章
     */
    public static boolean isExit(String articleId) {

        String sql = "select * from collection_article_info where articleId =? and userId=?";
        String[] selectionArgs = new String[]{String.valueOf(articleId),
                String.valueOf(UserManager.getInstance().getSaveID())};
        Cursor cursor = null;

        try {

            cursor = getInstance().sqliteDB().rawQuery(sql, selectionArgs);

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
     * 获得该用户收藏的所有文章
     *
     * @return
     */
    public static ArrayList<CollectionArticleInfo> getArticleInfos(String userId) {
        ArrayList<CollectionArticleInfo> articleInfos = new ArrayList<CollectionArticleInfo>();
        Cursor cursor = null;
        try {
            String sql = "select * from collection_article_info where  userId = ?";
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(userId)});
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CollectionArticleInfo info = new CollectionArticleInfo();
                        // These column names must match the ones buildContentValues writes, or
                        // getColumnIndex will not find them.
                        info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        info.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("delete_flag")));
                        info.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
                        info.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
                        info.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                        info.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        info.setArticleUrl(cursor.getString(cursor.getColumnIndex("articleUrl")));
                        info.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                        info.setType(cursor.getString(cursor.getColumnIndex("type")));
                        info.setPreviewImg(cursor.getString(cursor.getColumnIndex("previewImg")));
                        articleInfos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return articleInfos;
    }

    /**
     * 获得最后更新的时间
     *
     * @return
     */
    public static String getUpdataTime() {
        Cursor cursor = null;
        String time = null;
        try {
            // An aggregate query always yields one row, so maxTime is null when the current user
            // has no rows; max compares update_time values in SQLite's ordering.
            String sql = "select max(update_time) as maxTime from collection_article_info where  userId = ?";
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        time = cursor.getString(cursor.getColumnIndex("maxTime"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return time;
    }

    /**
     * 功能：删除好推荐文章
     *
     * @return int
     */
    public static int delArticle(String articleId, String userId) {

        String sqlWhere = "articleId =? and userId=?";

        int deleteCount = getInstance().sqliteDB().delete("collection_article_info", sqlWhere,
                new String[]{String.valueOf(articleId), String.valueOf(userId)});
        return deleteCount;
    }

    /**
     * 功能：删除当前用户所有的收藏文章
     *
     * @return int
     */
    public static int delAllArticle() {

        String sqlWhere = "userId=?";

        int deleteCount = getInstance().sqliteDB().delete("collection_article_info", sqlWhere,
                new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
        return deleteCount;
    }

    /**
     * 功能更新收藏文章
     *
     * @param articleInfo
     * @return
     */
    public static int update(CollectionArticleInfo articleInfo) {
        if (null == articleInfo) {
            return -1;
        } else {
            String whereClause = " articleId=? and  userId=?";
            String[] whereArgs = new String[]{articleInfo.getArticleId(), UserManager.getInstance().getSaveID()};

            int updateID = getInstance().sqliteDB().update("collection_article_info", articleInfo.buildContentValues(),
                    whereClause, whereArgs);

            return updateID;
        }
    }

    /**
     * 获得当前用户收藏的一篇文章
     *
     * @return
     */
    public static CollectionArticleInfo getArticleInfo(String id) {
        Cursor cursor = null;
        CollectionArticleInfo info = null;
        try {
            String sql = "select * from collection_article_info where  userId = ? and articleId = ?";
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(id)});
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        info = new CollectionArticleInfo();
                        info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        info.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("delete_flag")));
                        info.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
                        info.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
                        info.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                        info.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        info.setArticleUrl(cursor.getString(cursor.getColumnIndex("articleUrl")));
                        info.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                        info.setType(cursor.getString(cursor.getColumnIndex("type")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 删除健康文章
     *
     * @param infos
     * @return
     */
    public static ArrayList<Long> batchDelArticleInfo(List<CollectionArticleInfo> infos) {
        ArrayList<Long> list = new ArrayList<Long>();
        for (CollectionArticleInfo c : infos) {
            long id = delArticle(c.getArticleId(), UserManager.getInstance().getSaveID());
            if (id != -1) {
                list.add(id);
            }
        }
        return list;
    }


    /**
     * 查询用户当前收藏的文章数是否超过10篇
     */
    public static boolean getNumById() {
        String sql = "select * from collection_article_info where userId=?";
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
            if (null == cursor) {
                return false;
            }
            // getCount on the full row set gives the number of stored articles without reading any
            // column.
            int count = cursor.getCount();
            if (count > 10) {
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


    public static void reset() {
        // Releases the instance and clears the field so that the next access builds a new one.
        getInstance().release();
        sInstance = null;
    }

}
