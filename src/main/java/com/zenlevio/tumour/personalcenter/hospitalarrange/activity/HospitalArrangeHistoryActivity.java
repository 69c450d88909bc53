/*
 * Lists past reminders in a pull-to-refresh list that loads further pages on demand. getRemindList
 * fetches page pageNo of size pageSize for the saved user. parseJson converts the rows and
 * replaces or extends the list shared with the adapter, while pageNo and hasNextPage carry the
 * paging state between calls. Pull-to-refresh resets to the first page, the page-next listener
 * asks for more only while hasNextPage is true, and hideRefreshView ends both indicators after a
 * request.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.activity;

import android.content.Intent;
import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.PullRefreshMoreListView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒-- 往期记录
 */
public class HospitalArrangeHistoryActivity extends BaseActivity {
    private TitleView title;
    private PullRefreshMoreListView ptr;

    private FrameLayout ldv;
    private FrameLayout lyEmpty;

    /**
     * Page size also decides where paging ends: a page with fewer parsed rows than this is taken
     * as the last.
     */
    private int pageSize = 20;
    /**
     * Next page to request, starting at 1; parseJson advances it after each response that contains
     * a remindList.
     */
    private int pageNo = 1;
    private int pages;
    /**
     * Also picks the loading UI: the dialog is shown only when this is false and pageNo is 1,
     * which is the state before the first load, not during a pull refresh.
     */
    private boolean hasNextPage = false;

    private HistoryArrangeAdapter mHistoryArrangeAdapter;
    /**
     * Backing list handed to the adapter; it is changed in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<HospitalArrangeBean> hospitalArrangeBeans = new ArrayList<>();

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("patientsId")) {
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_arrange_history;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        ptr.setEmptyView(lyEmpty);
        ptr.setHeaderDividersEnabled(false);
        mHistoryArrangeAdapter = new HistoryArrangeAdapter(this, hospitalArrangeBeans);
        ptr.setAdapter(mHistoryArrangeAdapter);

        //设置下拉刷新监听器
        ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting hasNextPage true here keeps the full-screen dialog from showing over the
                // pull refresh, and the page-1 reset makes parseJson replace the list.
                hasNextPage = true;
                pageNo = 1;
                getRemindList();
                //下拉刷新数据
            }
        });

        ptr.setOnPageNextListener(
                new PullRefreshMoreListView.OnPageNextListener() {
                    @Override
                    public void onPageNext() {
                        if (hasNextPage) {
                            //获取下一页数据
                            getRemindList();
                        } else {
                            hideRefreshView();
                        }
                    }
                });

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int position) {
                finish();
            }

            @Override
            public void onRightClick(int position) {

            }
        });
    }

    @Override
    protected void refreshData() {
        // Loads with the current paging state, which is page 1 with the dialog on the first call.
        getRemindList();
    }

    //获取提醒记录列表
    private void getRemindList() {
        if (!checkNetWork()) {
            /**
             * 隐藏刷新视图
             */
            hideRefreshView();
        } else {
            //第一页展示加载视图
            if (!hasNextPage && pageNo == 1) {
                showDialog();
            }
            // Arguments are the saved user id, the fixed value "4", an empty string, then the page
            // number and page size.
            APIService.getInstance().getRemindList(this,
                    UserManager.getInstance().getSaveID(),
                    "4",
                    "",
                    pageNo,
                    pageSize,
                    new HttpHandler() {
                        @Override
                        public void onFailure(String statusCode, final String message) {
                            super.onFailure(statusCode, message);
                            // A failed first page clears the list so the empty view shows; a
                            // failed later page keeps the rows already shown.
                            if (pageNo == 1) {
                                hospitalArrangeBeans.clear();
                                mHistoryArrangeAdapter.notifyDataSetChanged();
                                hasNextPage = false;
                            }

                        }

                        @Override
                        public void onEnd(String status, String message, JSONObject jsonObject) {
                            super.onEnd(status, message, jsonObject);
                            if ("000".equals(status)) {
                                parseJson(jsonObject);
                            } else if ("001".equals(status)) {

                                // "001": no more records, so paging ends.
                                hasNextPage = false;

                            } else {
                                hasNextPage = false;
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            //隐藏加载视图和刷新视图
                            hideDialog();
                            hideRefreshView();

                        }
                    });
        }
    }

    /**
     * Parses one page. A row missing "date" makes getString throw, and only that row is skipped
     * while the rest are kept. Page 1 replaces the list and later pages append. If the response
     * has no remindList array, nothing changes, including pageNo and hasNextPage.
     */
    private void parseJson(JSONObject jsonObject) {

        JSONArray remindList = jsonObject.optJSONArray("remindList");

        if (remindList != null) {
            ArrayList<HospitalArrangeBean> chatRoomArrangeBeans = new ArrayList<>();
            int length = remindList.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject chatRoomJson = remindList.getJSONObject(i);
                    String remindId = chatRoomJson.optString("remindId");
                    String date = chatRoomJson.getString("date");
                    String patientName = chatRoomJson.optString("patientName");
                    int stateId = chatRoomJson.optInt("stateId");
                    String content = chatRoomJson.optString("content");
                    int countMsg = chatRoomJson.optInt("countMsg");
                    String patientId = chatRoomJson.optString("patientId");
                    String dayTime = chatRoomJson.optString("dayTime");
                    String startDate = chatRoomJson.optString("startDate");

                    HospitalArrangeBean historyArange = new HospitalArrangeBean();
                    historyArange.setStateId(stateId);
                    historyArange.setDate(date);
                    historyArange.setContent(content);
                    historyArange.setRemindId(remindId);
                    historyArange.setPatientsName(patientName);
                    historyArange.setPatientsId(patientId);
                    historyArange.setPeriodTime(dayTime);


                    chatRoomArrangeBeans.add(historyArange);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (pageNo == 1) {
                hospitalArrangeBeans.clear();
                mHistoryArrangeAdapter.notifyDataSetChanged();
            }
            // The adapter is refreshed again whenever rows are added.
            if (!chatRoomArrangeBeans.isEmpty()) {
                hospitalArrangeBeans.addAll(chatRoomArrangeBeans);
                mHistoryArrangeAdapter.notifyDataSetChanged();
            }
            // With pageSize 20, a full page of 20 rows keeps paging on and 7 rows ends it; rows
            // skipped for a missing date are not counted, so 20 rows with one bad row also end
            // paging.
            if (chatRoomArrangeBeans.size() < pageSize) {
                hasNextPage = false;
            } else {
                hasNextPage = true;
            }
            // Advanced even after a short page; the page-next listener then stops requesting
            // because hasNextPage is false.
            pageNo++;
        }

    }


    /**
     * 隐藏刷新视图
     */
    private void hideRefreshView() {
        // Ends the pull animation only if it is running, then tells the footer whether another
        // page exists.
        if (ptr != null) {
            if (ptr.isRefreshing()) {
                //正在刷新
                ptr.onRefreshComplete();
            }
            ptr.onPageNextComplete(hasNextPage);
        }
    }


}
