/*
 * Lists the user's favourite articles from a local table that is kept in step with the server.
 * When the view is created, the fragment reads the cached rows on a worker thread and hands them
 * to its handler for the adapter. It then asks the server for the favourite list, batch-inserts
 * the rows from a successful reply and reads the table again, so the list can refresh twice. A
 * long press asks for confirmation and, when the server reports success, removes the article from
 * the adapter. Inserts and reads share collectionSqlLock, so one worker's insert-then-read is
 * never interleaved with another's.
 */
package com.zenlevio.tumour.personalcenter.collection.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.fragment.ArticleListFragment;
import com.zenlevio.tumour.common.view.CustomDialog;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleInfoSqlManager;
import com.zenlevio.tumour.personalcenter.collection.bean.CollectionArticleInfo;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionArticleListFragment extends ArticleListFragment {
    
    /**
     * Created in onCreate, which runs before onCreateView, so it exists before the first worker
     * thread locks on it.
     */
    private Object collectionSqlLock;
    
	/**
	 * Bound to the Looper of the thread that constructs the fragment. Message 0 carries the list
	 * read from the database and replaces the adapter's contents, and the message is skipped while
	 * the adapter is null.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					@SuppressWarnings("unchecked")
                    List<CollectionArticleInfo> collections = (List<CollectionArticleInfo>) msg.obj;
					adapter.setArticleInfos(collections);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		collectionSqlLock = new Object();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on super.onCreateView having set up emptyView and articleListView, which are used
		// right after.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		emptyView.setText("暂时还没有收藏的文章");
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.collection_no_data, 0, 0);
		articleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view,
		            int position, long id) {
		        // The item comes from the list's own adapter at the pressed position. Returning
		        // true consumes the press, so no ordinary click follows it.
		        ArticleInfo article = (ArticleInfo)parent.getAdapter().getItem(position);
		        sureCollection(article);
		        return true;
		    }
		});
		// Passing null skips the insert, so cached rows appear at once, before the network request
		// below.
		setDataToSerAndGetData(null);
		loadArticalList(true);
		return view;
	}
	
	/**
	 * Each call starts a new thread that inserts the given rows, if any, then reads all rows for
	 * the saved user ID and sends them as message 0. Calls can overlap, and the lock makes each
	 * insert-and-read finish before the next one starts.
	 */
	public void setDataToSerAndGetData(final List<CollectionArticleInfo> newArticleInfos) {
        new Thread(new Runnable() {
    
            @Override
            public void run() {
                synchronized (collectionSqlLock) {
                    if (newArticleInfos != null && !newArticleInfos.isEmpty()) {
                        CollectionArticleInfoSqlManager.batchInsertArticleInfo(newArticleInfos);
                    }
                    List<CollectionArticleInfo> infos =  CollectionArticleInfoSqlManager.getArticleInfos(UserManager.getInstance().getSaveID());
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = infos;
                    handler.sendMessage(msg);
                }
            }
        }).start();
	}
	
	private void loadArticalList(final boolean needShowDialog) {
        
        // Without a network the request is skipped and only the cached rows remain shown.
        if(!NetWorkUtils.checkNetWork(true)){
            return;
        }
        // The update time stored in the local table is sent along with the request.
        String updateTime =  CollectionArticleInfoSqlManager.getUpdataTime();
        APIService.getInstance().getFavoriteArticleList(getActivity(), updateTime, new HttpHandler(){
            @Override
            public void onFailure(String errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
            @Override
            public void onError() {
                super.onError();
            }
            @Override
            public void onEnd(String arg0, String arg1, JSONObject resultJo) {
                super.onEnd(arg0, arg1, resultJo);
                // Only return code "000" is parsed. Any other code, or a reply with no
                // articleList, leaves the list as it is.
                if("000".equals(arg0)){
                    JSONArray ja = resultJo.optJSONArray("articleList");
                    if(ja!=null){
                        List<CollectionArticleInfo> tempList = new ArrayList<CollectionArticleInfo>(); 
                        int size = ja.length();
                        for(int i = 0;i<size;i++){
                            JSONObject object = ja.optJSONObject(i);
                            CollectionArticleInfo cai = new CollectionArticleInfo();
                            // Server keys differ from the setters: typeNum feeds type, articlePath
                            // feeds articleUrl, and a missing deleteFlag becomes 0.
                            cai.setArticleId(object.optString("articleId"));
                            cai.setType(object.optString("typeNum"));
                            cai.setModifyDate(object.optString("modifyDate"));
                            cai.setSummary(object.optString("summary"));
                            cai.setPreviewImg(object.optString("previewImg"));
                            cai.setTitle(object.optString("title"));
                            cai.setShareUrl(object.optString("shareUrl"));
                            cai.setArticleUrl(object.optString("articlePath"));
                            cai.setDeleteFlag(object.optInt("deleteFlag"));
                            cai.setUpdateTime(object.optString("updateTime"));
                            // Tagging each row with the current saved ID makes it match the
                            // per-user read in setDataToSerAndGetData.
                            cai.setUserId(UserManager.getInstance().getSaveID());
                            tempList.add(cai);
                        }
                        // The worker thread inserts these rows, re-reads the table and refreshes
                        // the adapter.
                        setDataToSerAndGetData(tempList);
                    }
                }
            }
            @Override
            public void onFinish() {
            }
        });
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result from a started activity triggers a fresh server fetch, whatever its request
	    // or result code.
	    loadArticalList(false);
	}
	
    /**
     * Builds a confirmation dialog. Confirming removes the favourite only when a user is logged in
     * and otherwise shows a login prompt, and both buttons dismiss the dialog.
     */
    private void sureCollection(final ArticleInfo article) {
        
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setMsgText("确认要取消收藏？");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(UserManager.getInstance().isLogined())
                setArticleFav(article);
                else
                   ToastUtil.showMessage("请先登录"); 
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
	
	/**
	 * Asks the server to clear the favourite flag (false) for this article. The method ends
	 * without a message when there is no network, the article is null or its id is empty.
	 */
	private void setArticleFav(final ArticleInfo article) {
        if(!NetWorkUtils.checkNetWork(true))
            return;
        if(article == null || TextUtils.isEmpty(article.getArticleId()))
            return;
        APIService.getInstance().updateFavoriteData(getActivity(), article.getArticleId(), false, new HttpHandler(){
            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Only onFailure shows a message to the user, while onError adds nothing beyond
                // the base handler.
                ToastUtil.showMessage("取消收藏失败");
            }
            @Override
            public void onError() {
                super.onError();
            }
            @Override
            public void onEnd(String retcode, String retmsg, JSONObject object) {
                super.onEnd(retcode, retmsg, object);
                // Success is read from the reply's result field, not from retcode. On "success"
                // the article is removed from the adapter's list.
                if("success".equals(object.optString("result"))){
                    
                    adapter.removeItem(article);
                    ToastUtil.showMessage("取消收藏成功");
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
