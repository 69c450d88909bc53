/*
 * Lists the user's balance transactions page by page. refreshData does the first load,
 * pull-to-refresh restarts from page one, and reaching the end of the list asks for the next page
 * while one is known to exist. Every load goes through getHistoryList. Its success callback hands
 * the response to parseJson, which fills the list the adapter also holds and advances pageNo and
 * hasNextPage. The callback's onFinish hides the loading dialog and both list indicators, whatever
 * the outcome.
 */
package com.zenlevio.tumour.pay.activity;

import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.pay.adapter.TransactionHistoryAdapter;
import com.zenlevio.tumour.pay.bean.TransactionHistoryBean;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.PullRefreshMoreListView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryActivity extends BaseActivity {

	private TitleView title;
	private TransactionHistoryAdapter historyAdapter;
	private PullRefreshMoreListView ptr;
	private FrameLayout lyEmpty;
	/**
	 * This is the requested page length. parseJson also compares each returned page against it to
	 * decide whether another page exists.
	 */
	private int pageSize = 10;
	/**
	 * The page to request next, starting at 1. It only advances after a response that contains a
	 * list has been parsed.
	 */
	private int pageNo = 1;
	private boolean hasNextPage = false;
	private List<TransactionHistoryBean> transactionHistorys = new ArrayList<TransactionHistoryBean>();

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_transaction_history;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		ptr.setEmptyView(lyEmpty);
		historyAdapter = new TransactionHistoryAdapter(this,
				transactionHistorys);
		ptr.setAdapter(historyAdapter);
		ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Setting hasNextPage here keeps getHistoryList from opening the blocking dialog,
				// because the pull indicator already shows progress.
				hasNextPage = true;
				pageNo = 1;
				getHistoryList();
			}
		});
		ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {

			@Override
			public void onPageNext() {
				if (hasNextPage) {
					getHistoryList();
				} else {
					// With no further page, only the indicators are reset, and onPageNextComplete
					// receives false so the list knows no more pages follow.
					hideRefreshView();
				}
			}
		});

		// 标题栏的设置
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int imvID) {
				finish();
			}

			@Override
			public void onRightClick(int btnID) {

			}

		});

	}

	@Override
	protected void refreshData() {
		getHistoryList();
	}

	/**
	 * 获取余额明细列表
	 */
	private void getHistoryList() {
		if (!checkNetWork()) {
			hideRefreshView();
		} else {
			// The dialog appears only on the very first load, before any page has been fetched and
			// before a refresh has set hasNextPage. Refreshes and next-page loads rely on the
			// list's own indicators instead.
			if (!hasNextPage && pageNo == 1) {
				showDialog();
			}
			APIService.getInstance().getHistoryList(this, "1", pageNo,
					pageSize, new HttpHandler() {

						@Override
						public void onEnd(String code, String msg,
								JSONObject responseBody) {
							super.onEnd(code, msg, responseBody);
							// Only code "000" counts as success. Any other code stops further
							// paging until the next pull-to-refresh.
							if ("000".equals(code)) {
								parseJson(responseBody);
							} else {
								hasNextPage = false;
							}
						}

						@Override
						public void onError() {
							super.onError();
						}

						@Override
						public void onFailure(String code, String msg) {
							super.onFailure(code, msg);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideDialog();
							hideRefreshView();
						}

					});
		}
	}

	/**
	 * 解析json
	 */
	private void parseJson(JSONObject json) {
		// A response without a "list" array changes neither the rows nor pageNo or hasNextPage.
		JSONArray array = json.optJSONArray("list");
		if (array != null) {
			List<TransactionHistoryBean> listBeans = new ArrayList<TransactionHistoryBean>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					int purseLogId = object.optInt("purseLogId");
					String payName = object.optString("payName");
					String startTime = object.optString("startTime");
					String endTime = object.optString("endTime");
					int currency = object.optInt("currency");
					int payMoney = object.optInt("payMoney");
					String createDate = object.optString("createDate");
					int payType = object.optInt("payType");
					TransactionHistoryBean historyBean = new TransactionHistoryBean();
					historyBean.setCurrency(currency);
					historyBean.setEndTime(endTime);
					historyBean.setPayMoney(payMoney);
					historyBean.setPayName(payName);
					historyBean.setCreateDate(createDate);
					historyBean.setPayType(payType);
					historyBean.setPurseLogId(purseLogId);
					historyBean.setStartTime(startTime);
					listBeans.add(historyBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Page one replaces the rows, so a refresh discards the old entries, and later pages
			// append.
			if (pageNo == 1) {
				transactionHistorys.clear();
			}
			if (!listBeans.isEmpty()) {
				transactionHistorys.addAll(listBeans);
			}
			historyAdapter.notifyDataSetChanged();
			// A short page marks the end. With pageSize 10, a page of 7 entries sets hasNextPage
			// to false, while a full page of 10 sets it to true even if the next page turns out
			// empty. Entries skipped by the JSONException catch are not counted.
			if (listBeans.size() < pageSize) {
				hasNextPage = false;

			} else {
				hasNextPage = true;
			}
			pageNo = pageNo + 1;
		}
	}

	/**
	 * 隐藏下拉刷新
	 */
	private void hideRefreshView() {
		if (ptr != null) {
			if (ptr.isRefreshing()) {
				ptr.onRefreshComplete();
			}
			ptr.onPageNextComplete(hasNextPage);
		}
	}

}
