/*
 * Keeps per-user article records in the SQLite table "collectionarticleTow", where a row is
 * identified by articleid plus the current user's id from UserManager.getSaveID(). Saving goes
 * through insertArticleInfo, which asks isExitEcontact about that pair and then either updates the
 * row or inserts one; the batch methods run many such calls inside one transaction. Reads return a
 * user's favorites, a single article of the saved user, or the parsed time of each of the saved
 * user's rows, and getNumById counts the non-favorite ones. All access uses the lazily created
 * singleton's sqliteDB(), which reset releases.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionArticleTowSqlManager extends AbstractSQLManager {
	/**
	 * Null until first use and again after reset.
	 */
	private static CollectionArticleTowSqlManager sInstance; 
	
	/**
	 * Private, so outside code reaches the database only through the static methods; created on
	 * the first call.
	 */
	private static CollectionArticleTowSqlManager getInstance() {
		if(sInstance == null) {
			sInstance = new CollectionArticleTowSqlManager();
		}
		
		return sInstance;
	}
	
	/**
	 * Returns one entry per article that was not null and did not yield -1: row ids for inserts,
	 * affected-row counts for updates. An exception skips setTransactionSuccessful, so
	 * endTransaction rolls back the whole batch even though the entries gathered so far are
	 * returned.
	 */
	public static ArrayList<Long> batchInsertArticleInfo(List<ArticleInfo> articleInfos) {
		ArrayList<Long> rows = new ArrayList<Long>();
		try {
			getInstance().sqliteDB().beginTransaction();
			for(ArticleInfo c : articleInfos) {
				long row = insertArticleInfo(c);
				if(row != -1) {
					rows.add(row);
				}
			}
			
			getInstance().sqliteDB().setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().sqliteDB().endTransaction();
		}
		
		return rows;
	}
	
	/**
	 * The existence check and the update both use the currently saved user, so the same article
	 * stored under another user id stays a separate row; buildContentValues receives -1 as its
	 * flag for this table.
	 */
	public static long insertArticleInfo(ArticleInfo articleInfo) {
		long row;
		
		if(articleInfo == null) {
			row = -1;
		}else if(isExitEcontact(articleInfo.getId())){
			row = updatecontact(articleInfo);
		} else {
			row = getInstance().sqliteDB().insert("collectionarticleTow", null, articleInfo.buildContentValues(-1));
		}
		
		return row;
	}
	
	public static int deleteAll() {
		return deleteAll(null);
	}
	
	/**
	 * A null db falls back to the singleton's database; rows of every user are removed.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		if(db == null) {
			db = getInstance().sqliteDB();
		}
		
		return db.delete("collectionarticleTow", null, null);
	}
	
	/**
	 * 判断当前用户的文章是否存在
	 * @param id
	 * @return
	 */
	public static boolean isExitEcontact(String id) {
		// Article id and user id are both bound, so a row counts only if it belongs to the saved
		// user; an exception is printed and treated as absent.
		String sql = "select * from collectionarticleTow where articleid =? and userId=?";
		
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(id),
					String.valueOf(UserManager.getInstance().getSaveID())});
			if(cursor == null) {
				return false;
			}else {
				int count = cursor.getCount();
				if(count > 0) {
					return true;
				}else {
					return false;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public static void reset() {
		getInstance().release();
		sInstance = null;
	}
	
	/**
	 * 获取用户收藏的全部文章
	 */
	public static ArrayList<ArticleInfo> getArticleInfos(String userId) {
		ArrayList<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
		Cursor cursor = null;
		try {
			// Only rows with favorite=1 for the given userId are returned; an empty result or an
			// error gives an empty list.
			String sql = "select * from collectionarticleTow where  userId = ? and favorite=1";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(userId)});
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					ArticleInfo articleInfo = new ArticleInfo();
					articleInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					articleInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					articleInfo.setId(cursor.getString(cursor.getColumnIndex("articleid")));
					articleInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
					articleInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
					articleInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
					articleInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					articleInfo.setType(cursor.getString(cursor.getColumnIndex("typeNum")));
					articleInfo.setArticlePath(cursor.getString(cursor.getColumnIndex("url")));
					articleInfo.setPublishedTime(cursor.getString(cursor.getColumnIndex("modifyDate")));	
					articleInfo.setGraphic(cursor.getString(cursor.getColumnIndex("articlemodule")));	
					articleInfo.setIcon(cursor.getString(cursor.getColumnIndex("previewImg")));	
					articleInfos.add(articleInfo);			
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return articleInfos;
	}
	
	/**
	 * 获取全部文章时间
	 */
	public static long[] getUpdataTime() {
		// Stays null when the saved user has no rows or the query fails, so callers must check for
		// null before reading it.
		long[] timeomit = null;
		String timeStr = null;
		Cursor cursor = null;
		try {
			String sql = "select time from collectionarticleTow where  userId = ?";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
			if(cursor != null && cursor.getCount() > 0) {
				// Sized to the row count; each row's time string is converted by
				// DateUtil.getLongTime into slot i in cursor order, so three rows fill indexes 0,
				// 1 and 2.
				timeomit = new long[cursor.getCount()];
				for(int i=0;i<cursor.getCount();i++){
					if(cursor.moveToNext()) {
						timeStr=cursor.getString(cursor.getColumnIndex("time"));						
						long updataTime = DateUtil.getLongTime(timeStr);
						timeomit[i] = updataTime;
					}					
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return timeomit;
	}
	
	public static int delArticle(String id, String userId) {
		// Returns the number of rows removed for this article and user, 0 when nothing matched.
		String sqlWhere = "articleid =? and userId=?";
		int cursor = getInstance().sqliteDB().delete("collectionarticleTow", sqlWhere,
				new String[]{String.valueOf(id), String.valueOf(userId)});
		return cursor;
	}
	
	public static int delAllArticle() {
		// Removes every article of the saved user and leaves other users' rows in place.
		String sqlWhere = "userId=?";
		int cursor = getInstance().sqliteDB().delete("collectionarticleTow", sqlWhere,
				new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
		return cursor;
	}
	
	/**
	 * 更新数据表中的文章信息
	 * @param articleInfo
	 * @return
	 */
	public static int updatecontact(ArticleInfo articleInfo) {
		int row;
		
		if(articleInfo == null) {
			row = -1;
		} else {
			// Matches the same articleid and saved user that isExitEcontact checked before
			// insertArticleInfo chose this update path.
			String whereClause = " articleid=? and  userId=?";
			String[] whereArgs = new String[]{articleInfo.getId(), UserManager.getInstance().getSaveID()};
			row = getInstance().sqliteDB().update("collectionarticleTow", articleInfo.buildContentValues(-1), whereClause, whereArgs);
		}
		return row;
	}
	
	/**
	 * 按文章id获取当前用户的文章
	 */
	public static ArticleInfo getArticleInfo(String id) {
		ArticleInfo articleInfo = null;
		Cursor cursor = null;
		try {
			// If several rows match, each pass overwrites articleInfo, so the last row returned
			// wins; with no match or a query error the method returns null.
			String sql = "select * from collectionarticleTow where  userId = ? and articleid = ?";
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(id)});
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					articleInfo = new ArticleInfo();
					articleInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					articleInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					articleInfo.setId(cursor.getString(cursor.getColumnIndex("articleid")));
					articleInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
					articleInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
					articleInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
					articleInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					articleInfo.setType(cursor.getString(cursor.getColumnIndex("typeNum")));
					articleInfo.setArticlePath(cursor.getString(cursor.getColumnIndex("url")));
					articleInfo.setPublishedTime(cursor.getString(cursor.getColumnIndex("modifyDate")));	
					articleInfo.setGraphic(cursor.getString(cursor.getColumnIndex("articlemodule")));	
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return articleInfo;
	}
	
	
	/**
	 * 批量删除文章 返回每次删除的行数
	 * 
	 * @param articleInfos
	 * @return
	 */
	public static ArrayList<Long> batchDelArticleInfo(List<ArticleInfo> articleInfos) {
		ArrayList<Long> rows = new ArrayList<Long>();
		try {
			getInstance().sqliteDB().beginTransaction();
			for (ArticleInfo c : articleInfos) {
				// Delete returns 0 or more, so every count is kept; any exception rolls the whole
				// batch back.
				long row = delArticle(c.getId(), UserManager.getInstance()
						.getSaveID());
				if (row != -1) {
					rows.add(row);
				}
			}
			getInstance().sqliteDB().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().sqliteDB().endTransaction();
		}
		return rows;
	}
	/**
	 * 当前用户未收藏的文章是否多于10篇
	 */
	public static boolean getNumById() {
		// Counts the saved user's rows whose favorite is not '1'; 11 rows give true, 10 give
		// false, and a failed query gives false.
		String sql = "select * from collectionarticleTow where favorite <>'1' and userId=?";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
			if(cursor == null) {
				return false;
			}else {
				int count = cursor.getCount();
				if(count > 10) {
					return true;
				}else {
					return false;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
}
