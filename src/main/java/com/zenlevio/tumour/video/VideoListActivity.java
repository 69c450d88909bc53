/*
 * Shows a paged list of videos fetched through APIService, appending each page to a shared list
 * that backs a VideoAdapter. initData wires the views and starts the first fetch, and pulling to
 * refresh resets pageNo to 1 and fetches again. The HTTP callback parses each page with Gson,
 * clears the list for page 1, advances pageNo and records whether a further page is likely.
 * onFinish uses that flag to relabel the bottom pull-to-refresh layout. Tapping a row opens
 * VideoTextActivity with the chosen Video.
 */
package com.zenlevio.tumour.video;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 视频列表页
 */
public class VideoListActivity extends BaseActivity implements View.OnClickListener {
    private TitleView title;
    private LoadingView ldv;
    private PullToRefreshListView ptrLv;
    private ListView lv;
    /**
     * This is the same list instance that setUpLv hands to the adapter, so it is changed in place
     * and never replaced, and notifyDataSetChanged must follow each change.
     */
    private List<Video> list = new ArrayList<Video>();
    private VideoAdapter adapter;
    /**
     * A page holding fewer items than this is taken as the last one.
     */
    private int pageSize = 10;
    /**
     * The page number of the next request, starting at 1; it advances only after a response that
     * contains a data array.
     */
    private int pageNo = 1;
    private boolean hasNextPage = false;

    protected void initData() {
        ldv = (LoadingView) findViewById(R.id.ldv);
        ptrLv = (PullToRefreshListView) findViewById(R.id.ptrLv);
        title = (TitleView) findViewById(R.id.title);
        ViewAttacher.attach(this);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void onRightClick(int id) {
            }
        });
        // setUpLv must run before getVideoList, because onEnd calls adapter.notifyDataSetChanged
        // and the adapter is created in setUpLv.
        setUpLv();
        getVideoList();
    }

    protected int getLayoutID() {
        return R.layout.activity_video_list;
    }

    protected void initView() {
    }

    protected void refreshData() {
    }

    public void getVideoList() {
        // The full loading view appears only while the list is empty; once rows exist, the content
        // stays visible during the request.
        if (list.size() == 0) {
            ldv.switchToLoading();
        } else {
            ldv.switchToContent();
        }
        APIService.getInstance().getVideoList(this, pageNo, new HttpHandler() {
            @Override
            public void onFinish() {
                super.onFinish();

                //关闭正在加载界面
                ldv.switchToContent();

                //关闭刷新
                if (ptrLv.isRefreshing()) {
                    ptrLv.onRefreshComplete();
                }
                //判断是否还有下一页
                ILoadingLayout startLabels = ptrLv.getLoadingLayoutProxy(false, true);
                // Reads hasNextPage as set by onEnd. With no further page, the bottom layout shows
                // a fixed message and no spinner; otherwise the default labels and drawable are
                // restored.
                if (!hasNextPage) {
                    String noDate = "没有数据了哦";
                    startLabels.setPullLabel(noDate);
                    startLabels.setReleaseLabel(noDate);
                    startLabels.setLoadingDrawable(null);
                    startLabels.setLastUpdatedLabel("");
                    startLabels.setRefreshingLabel(noDate);
                } else {
                    startLabels.setPullLabel(MyApp.instance.getResources().getString(R.string.pull_to_refresh_pull_label));
                    startLabels.setRefreshingLabel(MyApp.instance.getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                    startLabels.setReleaseLabel(MyApp.instance.getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
                    startLabels.setLoadingDrawable(MyApp.instance.getResources().getDrawable(R.drawable.default_ptr_rotate));
                }
            }

            @Override
            public void onEnd(String result_code, String result_msg, JSONObject result) {
                super.onEnd(result_code, result_msg, result);
                // A response without a data array leaves the list and pageNo untouched and only
                // marks that there is no next page.
                JSONArray dataList = result.optJSONArray("data");
                if (dataList != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Video>>() {
                    }.getType();
                    // A refresh sets pageNo back to 1, so the old rows are dropped here before the
                    // fresh first page is appended.
                    if (pageNo == 1) {
                        list.clear();
                    }
                    ArrayList<Video> temp = gson.fromJson(dataList.toString(), type);
                    if(!temp.isEmpty()) {
                        list.addAll(temp);
                    }
                    adapter.notifyDataSetChanged();
                    // Example: with pageSize 10, a page of 10 items sets hasNextPage to true and a
                    // page of 7 sets it to false.
                    if (temp.size() < pageSize) {
                        hasNextPage = false;
                    } else {
                        hasNextPage = true;
                    }
                    // This runs even for an empty or short page, so the next request always asks
                    // for the following page number.
                    pageNo++;
                } else {
                    hasNextPage = false;
                }
            }
        });
    }


    /**
     * @Description 设置所需要的listView的适配器
     */
    private void setUpLv() {
        lv = ptrLv.getRefreshableView();
        lv.setCacheColorHint(getResources().getColor(R.color.article_div_color));
        lv.setDivider(getResources().getDrawable(R.color.article_div_color));
        lv.setDividerHeight(1);
        adapter = new VideoAdapter(this, list);
        lv.setAdapter(adapter);
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the fetch makes onEnd clear the list and reload from the first
                // page.
                pageNo = 1;
                getVideoList();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Video comes from the adapter bound to the list view and travels under
                // the key "video"; putExtra accepts it only because Video is Serializable or
                // Parcelable.
                Video videoItem = (Video) ((Adapter) parent.getAdapter()).getItem(position);
                Intent intent = new Intent(VideoListActivity.this, VideoTextActivity.class);
                intent.putExtra("video", videoItem);
                startActivity(intent);
            }
        });
    }


    /**
     * @Description listener的总承载。
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    private void search(String q) {
    }

}
