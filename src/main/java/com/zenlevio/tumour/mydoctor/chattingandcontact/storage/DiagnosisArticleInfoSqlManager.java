/*
 * Stores articles for a cancer and diagnosis pair in the diagnosis_article_info table, through
 * static methods that all reach the database via one lazily built instance. Writes are upserts:
 * insertArticleInfo checks isExist and then either updates or inserts, and the batch methods loop
 * over the single-row methods and collect their results. Reads rebuild DiagnosisArticleInfo
 * objects column by column for one cancerId and diagnosisId. reset releases the shared instance
 * and clears it, so the next call builds a fresh one.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病指南文章的相关操作sql
 */
public class DiagnosisArticleInfoSqlManager extends AbstractSQLManager {

	/**
	 * Used only to reach the database; null until the first getInstance call and again after
	 * reset.
	 */
	private static DiagnosisArticleInfoSqlManager sInstance;

	/**
	 * Builds the instance on the first call and returns that same one until reset clears it.
	 */
	public static DiagnosisArticleInfoSqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new DiagnosisArticleInfoSqlManager();
		}
		return sInstance;
	}

	/**
	 * 批量插入
	 * 
	 * @param infos
	 */
	public static ArrayList<Long> batchInsertArticleInfo(
			List<DiagnosisArticleInfo> infos) {
		// Holds each non -1 result of insertArticleInfo. That is a new row id for an insert but an
		// affected-row count for an update, so an existing article adds a count such as 1 rather
		// than its id.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (DiagnosisArticleInfo info : infos) {
			long result = insertArticleInfo(info);
			if (result != -1) {
				ids.add(result);
			}
		}
		return ids;
	}

	public static long insertArticleInfo(DiagnosisArticleInfo info) {
		if (info == null)
			return -1;
		// An existing row is matched on articleId, cancerId and diagnosisId, and the update that
		// follows matches on the same three columns.
		boolean exist = isExist(info);
		if (exist) {
			// Returns the number of rows updated, not a row id.
			return update(info);
		} else {
			return getInstance().sqliteDB().insert(
					"diagnosis_article_info",
					null,
					info.buildContentValues());
		}
	}

	/**
	 * 删除所有文章
	 */
	public static int deleteAll() {
		return deleteAll(null);
	}

	public static int deleteAll(SQLiteDatabase sql) {
		if (sql == null) {
			sql = getInstance().sqliteDB();
		}
		return sql.delete("diagnosis_article_info", null,
				null);
	}

	/**
	 * 指定的文章是否在表中存在
	 * 
	 * @param info
	 * @return true：存在；false不存在
	 */
	public static boolean isExist(DiagnosisArticleInfo info) {
		Cursor c = null;

		String sql = "select * from diagnosis_article_info where articleId =? and cancerId=? and diagnosisId=?";
		// A null info or any query failure lands in the catch and yields false, the same answer as
		// a missing row.
		try {
			c = getInstance().sqliteDB().rawQuery(
					sql,
					new String[] { info.getArticleId(),
							info.getCancerId(), info.getDiagnosisId() });
			if (c == null) {
				return false;
			}
			// Only whether at least one row matches matters, so duplicate rows still give true.
			int num = c.getCount();
			if (num > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the cursor on every path, including the early returns inside the try.
			if (c != null)
				c.close();
		}
	}

	/**
	 * 获取该诊断项下的文章
	 */
	public static ArrayList<DiagnosisArticleInfo> getArticleInfos(String cancerId,String diagnosisId) {
		ArrayList<DiagnosisArticleInfo> infos = new ArrayList<>();
		Cursor c = null;
		try {
			String sql = "select * from diagnosis_article_info where " +
					"cancerId=?" +
					" and " +
					"diagnosisId=?";
			// String.valueOf turns a null id into the text "null", so a null argument matches only
			// rows that hold that text.
			c = getInstance().sqliteDB().rawQuery(
					sql,
					new String[] { String.valueOf(cancerId), String.valueOf(diagnosisId) });
			// An empty result leaves infos empty and an exception can leave it partly filled; the
			// method never returns null.
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					DiagnosisArticleInfo info = new DiagnosisArticleInfo();
					info.setArticleId(c.getString(c.getColumnIndex("articleId")));
					info.setReadCount(c.getInt(c.getColumnIndex("readCount")));
					info.setSummary(c.getString(c.getColumnIndex("summary")));
					info.setTitle(c.getString(c.getColumnIndex("title")));
					info.setArticleUrl(c.getString(c.getColumnIndex("articleUrl")));
					info.setModifyDate(c.getString(c.getColumnIndex("modifyDate")));
					info.setType(c.getString(c.getColumnIndex("type")));
					info.setPreviewImg(c.getString(c.getColumnIndex("previewImg")));
					info.setCancerId(c.getString(c.getColumnIndex("cancerId")));
					info.setDiagnosisId(c.getString(c.getColumnIndex("diagnosisId")));
					infos.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return infos;
	}


	/**
	 * 删除指定文章
	 */
	public static int delArticle(String articleId ) {
		// Removes every row with this articleId across all cancer and diagnosis pairs and returns
		// how many were deleted.
		String queryCondition = "articleId =?";
		int code = getInstance().sqliteDB().delete(
				"diagnosis_article_info",
				queryCondition, new String[] { String.valueOf(articleId) });
		return code;
	}
    /**
	 * 更新指定的文章
	 * 
	 * @param info
	 */
	public static int update(DiagnosisArticleInfo info) {
		// A null info returns -1 before any database access; otherwise the return is the count of
		// rows rewritten, 0 when none matched.
		if (info == null)
			return -1;
		String where = "articleId=? and cancerId=? and diagnosisId=?";
		String[] whereValue = new String[] { info.getArticleId(),
				info.getCancerId(), info.getDiagnosisId() };
		int result = getInstance().sqliteDB().update(
				"diagnosis_article_info",
				info.buildContentValues(), where,
				whereValue);
		return result;
	}
	
  /**
	 * 批量删除
	 * 
	 * @param infos
	 */
	public static ArrayList<Long> batchDelArticleInfo(List<DiagnosisArticleInfo> infos) {
		// A null list throws. Because delArticle deletes by articleId alone, each info's cancer
		// and diagnosis ids are ignored and every copy of that article goes.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (DiagnosisArticleInfo info : infos) {
			long result = delArticle(info.getArticleId());
			if (result != -1) {
				ids.add(result);
			}
		}
		return ids;
	}

	/**
	 * 删除某一病程下的所有文章
	 * @param cancerId 癌种的ID
	 * @param diagnosisId 诊断项的ID
     */
	public static int deleteArticles(String cancerId,String diagnosisId){
		// Removes only rows for this exact pair, with the ids bound as given.
		String where = "cancerId=? and diagnosisId=?";
		int result = getInstance().sqliteDB().delete(
				"diagnosis_article_info",where,new String[]{cancerId,diagnosisId});
		return result;
	}

	/**
	 * Releases the current instance and drops it; if none exists, getInstance first builds one
	 * just to release it.
	 */
	public static void reset() {
		getInstance().release();
		sInstance = null;
	}
}
