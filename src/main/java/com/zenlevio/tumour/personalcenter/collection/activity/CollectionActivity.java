/*
 * Lists the user's collected articles. On start it reads rows from the local collection table on a
 * worker thread and shows them through the main handler, then asks the server for the favorites
 * changed since the latest stored update time. A "000" reply replaces the list, saves it to the
 * table and reads the table again. Tapping a row opens ArticalActivity, and a favorite change made
 * there updates the matching rows through both the static listener and onActivityResult. The
 * activity is also ArticleTitleFragment's Iscancel hook, so each successful toggle starts another
 * server load without the dialog.
 */
package com.zenlevio.tumour.personalcenter.collection.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.adapter.ArticleListsAdapter;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleTowSqlManager;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏   资讯页面 
 *
 */
public class CollectionActivity extends BaseActivity implements ArticleTitleFragment.Iscancel {

    private ListView myCollectionListView;
    private FrameLayout lyEmpty;
    private TitleView title;

    /**
     * Shared by the adapter, the handler and the network callback; it is cleared and
     * refilled in place so the adapter keeps the same list.
     */
    private List<ArticleInfo> list = new ArrayList<>();
    private ArticleListsAdapter adapter;

    /**
     * Runs on the thread that created the activity, so the list, view and adapter change there with
     * the rows the worker thread read.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<ArticleInfo> articleInfos = (List<ArticleInfo>) msg.obj;
            // Cleared even when the result is empty, so rows no longer in the table drop out of
            // the list.
            list.clear();
            if (!articleInfos.isEmpty()) {
                list.addAll(articleInfos);
            }
            // An empty list shows lyEmpty and hides the ListView; otherwise the reverse.
            if (!list.isEmpty()) {
                lyEmpty.setVisibility(View.GONE);
                myCollectionListView.setVisibility(View.VISIBLE);
            } else {
                lyEmpty.setVisibility(View.VISIBLE);
                myCollectionListView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void setUpListView() {
        myCollectionListView.setCacheColorHint(getResources().getColor(
                R.color.article_div_color));
        myCollectionListView.setSelector(R.color.black);
        myCollectionListView.setDivider(getResources().getDrawable(
                R.color.article_div_color));
        myCollectionListView.setDividerHeight(1);
        myCollectionListView.setEmptyView(lyEmpty);
        adapter = new ArticleListsAdapter(this, list);
        myCollectionListView.setAdapter(adapter);

        myCollectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item is taken from the adapter by position; a null item opens nothing.
                ArticleInfo article = (ArticleInfo) ((Adapter) parent.getAdapter())
                        .getItem(position);
                if (article == null) {
                    return;
                }

                Intent intent = new Intent(CollectionActivity.this,
                        ArticalActivity.class);
                // Set again before each launch, replacing the previous listener; it copies the
                // favorite flag onto every row whose id equals the returned article's id.
                ArticalActivity.setListener(new ArticalActivity.OnArticleChangeListener() {

                    @Override
                    public void onArticleChange(ArticleInfo article) {
                        for (ArticleInfo arti : list) {
                            if (arti.getId().equals(article.getId()))
                                arti.setFavorite(article.getFavorite());
                        }

                    }
                });
                intent.putExtra("article", article);
                // Request code 0 is what onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });
        //接口监听
        ArticleTitleFragment.addListenner(this);
        // Shows the locally stored rows before the server reply arrives.
        getData();
    }

    public void getData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<ArticleInfo> articleInfos = CollectionArticleTowSqlManager
                        .getArticleInfos(UserManager.getInstance().getSaveID());
                // The rows are handed to the handler, which refills the list on its thread.
                Message message = handler.obtainMessage(0, articleInfos);
                handler.sendMessage(message);
            }
        }).start();
    }

    private void loadArticalList(final boolean needShowDialog) {
        if (!checkNetWork()) {
            return;
        }

        if (!UserManager.getInstance().isLogined()) {
            return;
        }

        // The newest update time is the last element after sorting: for {300, 100, 200} sorting
        // gives {100, 200, 300} and sortTime is 300. A null array, or a newest time of 0, leaves
        // lastTime as the empty string.
        long[] updata = CollectionArticleTowSqlManager.getUpdataTime();
        long sortTime = 0;
        String lastTime = "";
        if (updata != null) {
            Arrays.sort(updata);
            sortTime = updata[updata.length - 1];
        }
        if (sortTime != 0) {
            lastTime = DateUtil.getStringTime(sortTime);
        }
        APIService.getInstance().getFavoriteArticleList(this, lastTime,
                new HttpHandler() {
                    @Override
                    public void onFailure(String code, String desc) {
                        super.onFailure(code, desc);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }

                    @Override
                    public void onEnd(String code, String desc, JSONObject jo) {
                        super.onEnd(code, desc, jo);
                        // hideDialog is called only when needShowDialog is true, which holds for
                        // the first load from initData; reloads from cancal pass false.
                        if (needShowDialog) {
                            hideDialog();
                        }
                        // Any code other than "000" leaves the list as it was.
                        if ("000".equals(code)) {

                            JSONArray ja = jo.optJSONArray("articleList");

                            if (ja != null) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<ArticleInfo>>() {
                                }.getType();
                                // The server list replaces the rows in place so the adapter keeps
                                // the same list; after the batch insert, getData reads the table
                                // again and refills the list with the stored rows.
                                list.clear();
                                ArrayList<ArticleInfo> arrayList = gson
                                        .fromJson(ja.toString(), type);
                                list.addAll(arrayList);
                                adapter.notifyDataSetChanged();
                                CollectionArticleTowSqlManager.batchInsertArticleInfo(list);

                                getData();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_favorite;
    }

    @Override
    protected void initView() {}

    @Override
    protected void refreshData() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from the row click, and RESULT_OK arrives only when ArticalActivity
        // saw a favorite change.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ArticleInfo article = data.getParcelableExtra("article");
            for (ArticleInfo arti : list) {
                if (arti.getId().equals(article.getId()))
                    arti.setFavorite(article.getFavorite());
            }
        }

    }

    @Override
    protected void initData() {
        ViewAttacher.attach(this);
        // setUpListView must come first: it creates the adapter that the network callback in
        // loadArticalList notifies.
        setUpListView();
        loadArticalList(true);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void onRightClick(int id) {

            }
        });

    }

    @Override
    public void cancal() {//收藏点击
        loadArticalList(false);
    }
}
