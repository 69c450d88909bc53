/*
 * Abstract article list with pull-to-refresh and load-more paging over getTGArticleList. onCreate
 * calls initRequestParams so the subclass fills libraryId, columnId, cancerId and keyWord before
 * onCreateView triggers the first request. getArticleList sends one page of PAGER_SIZE items and
 * sets isLoading so overlapping requests are dropped. requestHandler parses the reply, updates
 * pageNo and hasNextPage, and hands the list to handler, which replaces, appends to or clears the
 * adapter; onFinish then resets isLoading and closes the indicators.
 */
package com.zenlevio.tumour.article.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.PullRefreshMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可上下拉刷新的文章列表Fragment
 */
public abstract class RefreshArticleListFragment extends ArticleListFragment {

    /**
     * Message codes for handler: 18 empties the adapter, 17 appends a page and 16 replaces the
     * list with page one.
     */
    protected static final int ARTICEL_CLEAR_DATA = 18;// 清空列表数据
    protected static final int ARTICEL_MORE_DATA = 17;//更多数据
    protected static final int ARTICEL_INIT_REFRESH_DATA = 16;//初始化数据

    /**
     * True from the moment a request is sent until requestHandler.onFinish; while true,
     * getArticleList and pull refresh only close the indicators.
     */
    protected boolean isLoading = false;// 防止重复请求的标识
    /**
     * Starts false, so only a load made while it is false, such as the first one, shows the
     * loading dialog; refresh sets it true first, so pulling never shows the dialog.
     */
    protected boolean hasNextPage;// 是否有下一页
    /**
     * Next page to request, 1-based; it advances only after a reply containing an articleList
     * array, and refresh puts it back to 1.
     */
    protected int pageNo = 1;

    protected int libraryId;// 文库ID
    protected String columnId;// 栏目ID
    protected String cancerId;// 癌种ID
    protected String keyWord;// 关键字

    protected static final int PAGER_SIZE = 20;

    protected PullRefreshMoreListView ptr;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the request parameters exist when the first getArticleList
        // checks cancerId and columnId.
        initData();
    }

    protected void initData() {
        isLoading = false;
        initRequestParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refresh_article_list, container, false);
        ptr = (PullRefreshMoreListView) rootView.findViewById(R.id.ptr);
        ptr.setHeaderDividersEnabled(false);
        ptr.setFooterDividersEnabled(false);
        ptr.removeFooterLine();
        lyEmpty = (FrameLayout) rootView.findViewById(R.id.lyEmpty);
        emptyView = (TextView) rootView.findViewById(R.id.emptyTextView);
        // The pull-to-refresh view is the list the base class configures, so it must be assigned
        // before configListView runs.
        articleListView = ptr;
        configListView();
        configRefreshView();
        getArticleListWhenCreateView();
        return rootView;
    }

    protected void getArticleListWhenCreateView() {
        getArticleList();
    }

    protected void configRefreshView() {
        ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running request is dropped and its spinner closed instead of
                // starting a second request.
                if (isLoading) hideRefreshView();
                else if (NetWorkUtils.checkNetWork(true)) {
                    // Paging restarts at page one; the current rows stay until the reply arrives
                    // and handler replaces them.
                    hasNextPage = true;
                    pageNo = 1;
                    getArticleList();
                } else hideRefreshView();
            }
        });

        ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
            @Override
            public void onPageNext() {
                if (hasNextPage) getArticleList();
                else ptr.onPageNextComplete(false);
            }
        });
    }


    public void getArticleList() {
        // Nothing is sent when a request is in flight, the network check fails or either id is
        // empty; the indicators are closed instead so they don't keep spinning.
        if (!isLoading && NetWorkUtils.checkNetWork(true) && !StringUtils.isEmpty(cancerId) &&
                !StringUtils.isEmpty(columnId)) {
            if (!hasNextPage) showDialog();
            isLoading = true;
            hasNextPage = true;
            APIService.getInstance().getTGArticleList(getActivity(), PAGER_SIZE,
                    pageNo, libraryId, columnId, cancerId, keyWord, requestHandler);
        } else hideRefreshView();
    }

    private void hideRefreshView() {
        if (ptr != null) {
            if (ptr.isRefreshing())
                ptr.onRefreshComplete();
            ptr.onPageNextComplete(hasNextPage);
        }
    }

    protected abstract void initRequestParams();

    protected abstract void saveFirstData(List<ArticleInfo> articleInfos);

    /**
     * 处理列表数据更新的handler
     */
    protected Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            List<ArticleInfo> infos = null;
            switch (msg.what) {
                case ARTICEL_INIT_REFRESH_DATA:
                    if (adapter != null) {
                        infos = (List<ArticleInfo>) msg.obj;
                        adapter.setArticleInfos(infos);
                    }
                    break;
                case ARTICEL_MORE_DATA:
                    if (adapter != null) {
                        infos = (List<ArticleInfo>) msg.obj;
                        adapter.addArticleInfos(infos);
                    }
                    break;
                case ARTICEL_CLEAR_DATA:
                    if (adapter != null) adapter.clearArticleList();
                    break;
            }
        }
    };

    /**
     * 网络请求回调
     */
    HttpHandler requestHandler = new HttpHandler() {

        public void onEnd(String code, String message, JSONObject resultJo) {
            super.onEnd(code, message, resultJo);
            // "000" carries a page of data and "001" means no data; any other code shows a toast
            // with the code and leaves the paging state untouched.
            if ("000".equals(code)) {
                JSONArray dateList = resultJo.optJSONArray("articleList");
                if (dateList != null) {
                    String id, title, image, modifyDate, summary,
                            shareUrl, articlePath;
                    int viewCount, typeNum;

                    List<ArticleInfo> list = new ArrayList<>();
                    // Items that throw JSONException are skipped, so the list can be shorter than
                    // the array; missing fields become empty strings or 0.
                    for (int i = 0, length = dateList.length(); i < length; i++) {
                        try {
                            JSONObject object = dateList.getJSONObject(i);
                            id = object.optString("articleId");
                            title = object.optString("title");
                            viewCount = object.optInt("viewCount");
                            image = object.optString("previewImg");
                            modifyDate = object.optString("modifyDate");
                            summary = object.optString("summary");
                            typeNum = object.optInt("typeNum");
                            shareUrl = object.optString("shareUrl");
                            articlePath = object.optString("articlePath");
                            ArticleInfo articleInfo = new DefaultArticleInfo();
                            // typeNum is stored as a string; type "2" is what ArticleListFragment
                            // routes to the video player.
                            articleInfo.setType(String.valueOf(typeNum));
                            articleInfo.setArticleId(id);
                            articleInfo.setModifyDate(modifyDate);
                            articleInfo.setReadCount(viewCount);
                            articleInfo.setSummary(summary);
                            articleInfo.setPreviewImg(image);
                            articleInfo.setTitle(title);
                            articleInfo.setShareUrl(shareUrl);
                            articleInfo.setArticleUrl(articlePath);
                            list.add(articleInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = new Message();
                    // Page 1 replaces the adapter contents and is also passed to saveFirstData;
                    // later pages are appended.
                    if (pageNo == 1) {
                        msg.what = ARTICEL_INIT_REFRESH_DATA;
                        saveFirstData(list);
                    } else msg.what = ARTICEL_MORE_DATA;
                    msg.obj = list;
                    handler.sendMessage(msg);
                    // A short page ends paging: with PAGER_SIZE 20, a page of 20 keeps hasNextPage
                    // true while 13 items set it false, so a final page of exactly 20 needs one
                    // more request.
                    if (list.size() < PAGER_SIZE) hasNextPage = false;
                    else hasNextPage = true;
                    pageNo++;
                } else
                    hasNextPage = false;
            } else if ("001".equals(code)) {
                // No data on page 1 empties the list so the empty layout shows; on later pages the
                // loaded rows stay.
                if (pageNo == 1) handler.sendEmptyMessage(ARTICEL_CLEAR_DATA);
                hasNextPage = false;
            } else ToastUtil.showMessage("文章加载失败，请稍后重试(" + code + ")");
        }

        public void onError() {
            super.onError();
            ToastUtil.showMessage("文章加载失败，请稍后重试(error)");
        }

        public void onFailure(String errorno, String strmsg) {
            super.onFailure(errorno, strmsg);
            ToastUtil.showMessage("文章加载失败，请稍后重试(failure)");
        }

        public void onFinish() {
            // Cleared first and unconditionally, so a reply that arrives after the fragment is
            // detached still unblocks later requests.
            isLoading = false;
            // Views are touched only while the fragment is attached; otherwise the dialog, the
            // indicators and the base onFinish are all skipped.
            if (isAdded() && ptr != null) {
                hideDialog();
                hideRefreshView();
                super.onFinish();
            }
        }
    };

}
