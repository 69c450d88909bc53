/*
 * Stores article records in the SQLite table "collectionarticle", split by an integer flag column
 * (HOME_PAGE_FLAG or DIAGNOSIS_FLAG) so two lists share one table. Every static method reaches the
 * database through the lazily created singleton's sqliteDB(), inherited from AbstractSQLManager.
 * Writes go through insertArticleInfo, which asks isExitEcontact whether the same articleid and
 * flag already exist and then either updates that row or inserts a new one. The batch methods wrap
 * those single-row calls in one transaction, reads rebuild ArticleInfo objects column by column,
 * and reset releases the singleton so the next call builds a fresh one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionArticleSqlManager extends AbstractSQLManager {
	/**
	 * Null until the first getInstance call and again after reset.
	 */
	private static CollectionArticleSqlManager sInstance; 
	
	/**
	 * Values stored in the flag column; every query and delete in this class filters on one of
	 * them.
	 */
	public final static int HOME_PAGE_FLAG = 0;
	public final static int DIAGNOSIS_FLAG = 1;

	public static CollectionArticleSqlManager getInstance() {
		if(sInstance == null) {
			sInstance = new CollectionArticleSqlManager();
		}
		
		return sInstance;
	}
	
	/**
	 * Returns one entry per article that did not yield -1: a new row id for an insert, or an
	 * affected-row count when the article already existed and was updated. Null entries yield -1
	 * and are skipped. If an exception escapes, setTransactionSuccessful is skipped and
	 * endTransaction rolls back the whole batch, though the entries gathered so far are still
	 * returned.
	 */
	public static ArrayList<Long> batchInsertArticleInfo(List<ArticleInfo> articleInfos, int flag) {
		ArrayList<Long> rows = new ArrayList<Long>();
		try {
			getInstance().sqliteDB().beginTransaction();
			for(ArticleInfo c : articleInfos) {
				long row = insertArticleInfo(c, flag);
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
	 * Upsert by articleid and flag: saving article "A" twice under DIAGNOSIS_FLAG updates the
	 * first row, while saving it under HOME_PAGE_FLAG adds a separate row.
	 */
	public static long insertArticleInfo(ArticleInfo articleInfo, int flag) {
		long row;
		
		if(articleInfo == null) {
			row = -1;
		}else if(isExitEcontact(articleInfo.getId(),flag)){
			row = updatecontact(articleInfo, flag);
		} else {
			row = getInstance().sqliteDB().insert("collectionarticle", null, articleInfo.buildContentValues(flag));
		}
		
		return row;
	}
	
	public static int deleteAll(int flag) {
		return deleteAll(null,flag);
	}
	
	/**
	 * A null db falls back to the singleton's database; only rows with the given flag are removed,
	 * and the count is returned.
	 */
	public static int deleteAll(SQLiteDatabase db, int flag) {
		if(db == null) {
			db = getInstance().sqliteDB();
		}
		
		return db.delete("collectionarticle", "flag=?", new String[]{flag + ""});
	}
	
	public static int deleteAll(SQLiteDatabase db) {
		if(db == null) {
			db = getInstance().sqliteDB();
		}
		
		return db.delete("collectionarticle", null, null);
	}
	
	
	/**
	 * 判断数据表中的文章是否存在
	 * @param id
	 * @return
	 */
	public static boolean isExitEcontact(String id, int flag) {
		// The flag is an int appended into the SQL text; only the article id is bound as an
		// argument.
		String sql = "select * from collectionarticle where articleid =? and flag=" + flag;
		
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(id)});
			if(cursor == null) {
				return false;
			}else {
				// Any matching row counts as present; an exception is printed and treated as
				// absent.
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
		// release() runs on the current instance before the field is cleared, so the next
		// getInstance builds a new manager.
		getInstance().release();
		sInstance = null;
	}
	
	/**
	 * 获取全部文章
	 */
	public static ArrayList<ArticleInfo> getArticleInfos(int flag) {
		ArrayList<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
		Cursor cursor = null;
		try {
			// An empty result or a query error yields an empty list, never null.
			String sql = "select * from collectionarticle where flag=" + flag;
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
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
	
	public static int delArticle(String id, String userId, int flag) {
		String sqlWhere = "articleid =? and flag=" + flag;
		int cursor = getInstance().sqliteDB().delete("collectionarticle", sqlWhere, new String[]{String.valueOf(id)});
		return cursor;
	}
	
	public static int delAllArticle(int flag) {
		int cursor = getInstance().sqliteDB().delete("collectionarticle", "flag=?", new String[]{flag + ""});
		return cursor;
	}
	
	/**
	 * 更新数据表中的文章信息
	 * @param articleInfo
	 * @return
	 */
	public static int updatecontact(ArticleInfo articleInfo, int flag) {
		int row;
		
		if(articleInfo == null) {
			row = -1;
		} else {
			// Binds the same id and flag pair that isExitEcontact checked before insertArticleInfo
			// chose this update path.
			String whereClause = " articleid=? and flag=? ";
			String[] whereArgs = new String[]{articleInfo.getId(), flag + ""};
			row = getInstance().sqliteDB().update("collectionarticle", articleInfo.buildContentValues(flag), whereClause, whereArgs);
		}
		return row;
	}
	
	
	/**
	 * 批量删除文章 返回每次删除的行数
	 * 
	 * @param articleInfos
	 * @return
	 */
	public static ArrayList<Long> batchDelArticleInfo(List<ArticleInfo> articleInfos, int flag) {
		ArrayList<Long> rows = new ArrayList<Long>();
		try {
			getInstance().sqliteDB().beginTransaction();
			for (ArticleInfo c : articleInfos) {
				// Passes the saved user id from UserManager; delete returns 0 or more, so every
				// count, zeros included, lands in the result list.
				long row = delArticle(c.getId(), UserManager.getInstance()
						.getSaveID(), flag);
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
	 * 未收藏的文章是否多于10篇
	 */
	public static boolean getNumById(int flag) {
		// Counts rows of this flag whose favorite differs from '1'; 11 such rows return true, 10
		// return false, and a query error also returns false.
		String sql = "select * from collectionarticle where favorite <>'1' and flag=" + flag;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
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
