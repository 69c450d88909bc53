/*
 * Lists articles for one diagnosis column and cancer type on top of RefreshArticleListFragment,
 * using library id 2. setDatas switches to a new column/cancer pair, or reloads an empty list. It
 * reads cached articles on a background thread, posts them to the parent's handler as message 16,
 * and requests the list from the server. The first page from the server replaces the cached rows
 * for that pair, keeping at most 20.
 */
package com.zenlevio.tumour.diagnosisinstructions.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.fragment.RefreshArticleListFragment;
import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisArticleInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DiagnosisArticleInfoSqlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断历程文章信息列表
 */
public class DiagnosisArticleListFragment extends RefreshArticleListFragment {

    /**
     * Guards both the cache read and the delete-then-insert, so a read cannot run between the
     * delete and the insert.
     */
    protected Object sqlLock = new Object();
	
    @Override
    protected void initRequestParams() {
    	libraryId = 2;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		emptyView.setText("我们正在努力上传，敬请期待");
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.patients_article_no_data, 0, 0);
		return view;
	}
    
    /**
     * 设置数据，并从数据库读取。
     * @param newColumnId
     */
    public void setDatas(String newColumnId, String newCancerId) {

		// Takes this branch when both ids are non-empty and at least one differs from the current
		// pair. For example, current ("3","5") and new ("3","7") resets paging and loads the new
		// pair.
		if (!TextUtils.isEmpty(newColumnId) && !TextUtils.isEmpty(newCancerId)
				&& (!StringUtils.isEquals(newColumnId, columnId) || !StringUtils.isEquals(newCancerId, cancerId))) {
			initData();

			columnId = newColumnId;
			cancerId = newCancerId;
			pageNo = 1;
			hasNextPage = false;

			readArticleFromSql();
			getArticleList();
		} else if (null != adapter && adapter.getCount() == 0 && !TextUtils.isEmpty(columnId) && !TextUtils.isEmpty(columnId) && !isLoading) {
			pageNo = 1;
			hasNextPage = false;

			readArticleFromSql();
			getArticleList();
		}
    }
    
	@Override
	protected void saveFirstData(List<ArticleInfo> subList) {
		// Passes the current ids as arguments so the background save keeps the pair active at this
		// moment even if setDatas changes the fields later.
		saveArticlesToSql(subList, columnId, cancerId);
	}
    
	private void readArticleFromSql() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<DiagnosisArticleInfo> articleInfosTemp = null;

				synchronized (sqlLock) {
					// Reads the fields when the thread runs, so it uses the pair set just before
					// readArticleFromSql was called.
					articleInfosTemp = DiagnosisArticleInfoSqlManager.getArticleInfos(cancerId, columnId);
				}

				Message msg = new Message();
				msg.what = 16;
				msg.obj = articleInfosTemp;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void saveArticlesToSql(final List<ArticleInfo> articles, final String columnId, final String cancerId) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<ArticleInfo> articleList = articles;
				if (articleList == null || articleList.isEmpty()) {
					return;
				}
				int total = articleList.size();

				String saveColumnId = columnId;
				String saveCancerId = cancerId;
				List<DiagnosisArticleInfo> dais = new ArrayList<DiagnosisArticleInfo>();
				// 最多保存前20条
				for (int i = 0; i < (total < 20 ? total : 20); i++) {
					DiagnosisArticleInfo dai = new DiagnosisArticleInfo(articleList.get(i));
					// The column id is stored as the diagnosis id, the same pairing
					// getArticleInfos reads by.
					dai.setDiagnosisId(saveColumnId);
					dai.setCancerId(saveCancerId);
					dais.add(dai);
				}

				synchronized (sqlLock) {
					// 先删除，注意：要在插入（批量）记录之前删除，否则会错误，因为这段时间可能有插入记录操作
					DiagnosisArticleInfoSqlManager.deleteArticles(saveCancerId, saveColumnId);
					DiagnosisArticleInfoSqlManager.batchInsertArticleInfo(dais);
				}

			}
		}).start();
	}
}
