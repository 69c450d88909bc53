/*
 * Loads the user's medical records from the server a page at a time and shows them in a list that
 * can be pulled from either end. Pulling from the top reloads page 1, and pulling from the bottom
 * requests the next page while hasNextPage is true. The fields pageNo and hasNextPage hold the
 * paging state that the response handler and the pull listener share. After each response, a
 * handler message switches between the empty view and the list. A "delMedicalRecords" broadcast,
 * or a return from AddMedicalRecords, reloads from page 1.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;
import com.zenlevio.tumour.health.CaseImage;
import com.zenlevio.tumour.health.CaseType;
import com.zenlevio.tumour.personalcenter.medicalrecords.adapter.RecordCaseAdapter;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述:病历列表显示界面
 * 
 */
public class MedicalRecordsActivity extends BaseActivity {

	private PullToRefreshListView ptr;
	private RecordCaseAdapter recordCaseAdapter;
	private ListView lv;
	/**
	 * pageNo is the next page to request and goes up by one after each page that contains a list.
	 * totalPage is the server's page count from the last response.
	 */
	private int pageSize = 10, pageNo = 1, totalPage;
	/**
	 * Besides paging, this flag controls the loading dialog: when it is false, getCaseList shows
	 * the dialog.
	 */
	private boolean hasNextPage = false;
	private List<RecordCase> caseList = new ArrayList<RecordCase>();
	private FrameLayout lyEmpty;
	private TitleView title;
	private MyRecvive myRecvive;
	private FrameLayout lyRecordInfoEmpty;
	/**
	 * Set by the pull-event listener and read in onRefresh to tell a pull from the top from a pull
	 * from the bottom.
	 */
	private PullToRefreshBase.Mode direction;

	private void getCaseList() {
		// Without a network, any refresh animation in progress is stopped so the list does not
		// stay in the refreshing state.
		if (!checkNetWork()) {
			if (ptr.isRefreshing()) {
				ptr.onRefreshComplete();
			}
			return;
		}
		if (!hasNextPage) {
			showDialog();
		}
		APIService.getInstance().getCaseList(this, pageNo, pageSize,
				new HttpHandler() {
					@Override
					public void onEnd(String tag, String jsonstr,
							JSONObject resultJson) {
						super.onEnd(tag, jsonstr, resultJson);
						hideDialog();
						// Tag "000" is parsed as a page of records. Tag "001" is treated as an
						// empty result and clears the list.
						if (("000").equals(tag)) {
							String httpUrl = resultJson.optString("httpUrl");
							JSONArray jsonArray = resultJson.optJSONArray("list");

							totalPage = resultJson.optInt("totalPage");
							if (jsonArray != null) {
								new GsonBuilder().create();
								new TypeToken<ArrayList<CaseFlag>>() {
								}.getType();
								// Page 1 replaces the list instead of appending to it, so a reload
								// from the top does not duplicate records.
								if (pageNo == 1) {
									caseList.clear();
								}
								List<RecordCase> tempList = new ArrayList<RecordCase>();
								for (int i = 0, len = jsonArray.length(); i < len; i++) {
									JSONObject json = jsonArray
											.optJSONObject(i);
									if (json != null) {
										RecordCase object = new RecordCase();
										CaseType caseType = new CaseType(
												json.optString("caseTypeId"),
												json.optString("caseType"));
										String id = json.optString("caseId");
										String caseDate = json
												.optString("caseDate");
										String description = json
												.optString("description");
										String casePictureUrl = json
												.optString("casePictureUrl");
										object.setId(id);
										object.setCaseType(caseType);
										object.setDescription(description);
										object.setCasedate(caseDate);
										// casePictureUrl holds several paths joined by '^', and
										// empty pieces are skipped. Example: "a.jpg^^b.jpg" gives
										// two images, each given httpUrl as its host.
										if (!TextUtils.isEmpty(casePictureUrl)) {
											ArrayList<CaseImage> list = new ArrayList<CaseImage>();
											for (String url : casePictureUrl
													.split("\\^")) {
												if (!TextUtils.isEmpty(url)) {
													CaseImage image = new CaseImage(
															null, url, false);
													image.setHost(httpUrl);
													list.add(image);
												}
											}
											object.setImageList(list);
										}
										tempList.add(object);
									}
								}
								if (!tempList.isEmpty()) {
									caseList.addAll(tempList);
									recordCaseAdapter.notifyDataSetChanged();
								}
								// Example: with totalPage 3, after page 3 loads, 3 <= 3 makes
								// hasNextPage false, and pageNo becomes 4.
								if (totalPage <= pageNo) {
									hasNextPage = false;
								} else {
									hasNextPage = true;
								}
								pageNo++;
							} else {
								// A response without a "list" array stops paging and leaves pageNo
								// unchanged.
								hasNextPage = false;
							}
						} else if (("001").equals(tag)) {
							caseList.clear();
							recordCaseAdapter.notifyDataSetChanged();
						}
						// The empty or list view switch is sent through the handler, so it runs on
						// the thread that created the handler.
						Message message = handler.obtainMessage();
						handler.sendMessage(message);// 通过消息切换空视图与列表的显示
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (ptr.isRefreshing()) {
							ptr.onRefreshComplete();
						}
						hideDialog();
						// The footer labels are reset after each request so they match
						// hasNextPage.
						ILoadingLayout endLabels = ptr
								.getLoadingLayoutProxy(false, true);
						if (!hasNextPage) {// 刷新后没有下一页的数据
							endLabels.setPullLabel("没有数据了哦");
							endLabels.setLoadingDrawable(null);
							endLabels.setLastUpdatedLabel("没有数据了哦");
							endLabels.setRefreshingLabel("");
						} else {

							// 刚下拉但未加载更多数据之前的文本
							String label = getResources().getString(
									R.string.pull_to_refresh_pull_label);
							// 刚下拉但未加载更多数据之前的图标
							Drawable dableDrawable = getResources()
									.getDrawable(R.drawable.default_ptr_rotate);
							// 更新
							endLabels.setPullLabel(label);
							endLabels.setLoadingDrawable(dableDrawable);
							endLabels
									.setRefreshingLabel(getResources()
											.getString(
													R.string.pull_to_refresh_from_bottom_refreshing_label));
						}
					}
				});
	}

	public class MyRecvive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A "delMedicalRecords" broadcast reloads the list from the first page.
			if ("delMedicalRecords".equals(action)) {
				getInitializeData();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(myRecvive);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The message content is ignored; only whether caseList is empty matters.
			if (caseList.isEmpty()) {
				lyEmpty.setVisibility(View.VISIBLE);
				ptr.setVisibility(View.GONE);
			} else {
				lyEmpty.setVisibility(View.GONE);
				ptr.setVisibility(View.VISIBLE);
			}

		};
	};

	public void getInitializeData() {
		pageNo = 1;
		// Setting this to false also makes getCaseList show the loading dialog.
		hasNextPage = false;
		getCaseList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request code or result, so any return from AddMedicalRecords
		// refreshes the list.
		getInitializeData();
	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delMedicalRecords");
		myRecvive = new MyRecvive();
		registerReceiver(myRecvive, intentFilter);
		lv = ptr.getRefreshableView();
		// BOTH allows pulls from the top and the bottom; onRefresh uses the recorded direction to
		// tell them apart.
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setCacheColorHint(getResources()
				.getColor(android.R.color.transparent));
		lv.setSelector(R.color.black);
		lv.setDividerHeight(0);
		lv.setPadding(0, DPIUtil.dip2px(11), 0, DPIUtil.dip2px(11));
		recordCaseAdapter = new RecordCaseAdapter(this, caseList);
		lv.setAdapter(recordCaseAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RecordCase object = (RecordCase) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MedicalRecordsActivity.this,
						AddMedicalRecords.class);
				// An existing record is passed as "record_case", and request code 0 leads back to
				// a reload in onActivityResult.
				intent.putExtra("record_case", object);
				startActivityForResult(intent, 0);
			}
		});

		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				MedicalRecordsActivity.this.direction = direction;

			}
		});
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Setting this to true before reloading page 1 keeps getCaseList from also
					// showing the dialog during a pull from the top.
					hasNextPage = true;
					pageNo = 1;
					getCaseList();
				} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						getCaseList();
					} else {
						// With no more pages, the pull is ended at once instead of sending a
						// request.
						ptr.onRefreshComplete();
					}
				}
			}
		});

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
				Intent intent = new Intent(MedicalRecordsActivity.this,
						AddMedicalRecords.class);
				// This extra marks the opened screen as adding a new record instead of editing
				// one.
				intent.putExtra("AddNewMedicalRecords", true);
				startActivityForResult(intent, 0);

			}
		});
		// The first load runs with pageNo 1 and hasNextPage false, so the loading dialog is shown.
		getCaseList();
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_medical_record;
	}

	@Override
	protected void initView() {

	}
}
