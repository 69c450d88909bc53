/*
 * Lists the user's medical records inside ChartFileActivity, page by page. getCaseList requests
 * page pageNo of size pageSize; a successful reply goes to parseJson, which parses on a worker
 * thread and posts the records to mHandler to replace the list for page 1 or append later pages.
 * Pulling down reloads page 1 and reaching the end loads the next page while hasNextPage holds. A
 * tap opens AddMedicalRecords with the record, a long press asks to delete it, and a successful
 * delete broadcasts "delMedicalRecords", which this fragment's receiver answers by reloading from
 * page 1.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.CustomDialog;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.personalcenter.cahrtfile.ChartFileActivity;
import com.zenlevio.tumour.personalcenter.medicalrecords.adapter.RecordCaseAdapter;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.view.PullRefreshMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalRecordsFragment extends BaseFragment {
	private int pageSize = 100;
	/**
	 * Next page to request: 1 means reload and replace the list, and parseJson increments it after
	 * each successful response.
	 */
	private int pageNo = 1;
	/**
	 * Whether the server reports more pages; together with pageNo == 1 it also decides whether
	 * getCaseList shows the loading dialog.
	 */
	private boolean hasNextPage = false;
	private RecordCaseAdapter recordCaseAdapter;
	private View rootView;
	/**
	 * Host activity, cast in onCreateView; hosting this fragment in another activity throws
	 * ClassCastException there.
	 */
	private ChartFileActivity mChartFileActivity;
	private PullRefreshMoreListView ptr;
	private FrameLayout lyEmpty;
	private MyRecvive myRecvive;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the field, so later calls return the same view.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.activity_medical_record, container,false);
		}
		mChartFileActivity = (ChartFileActivity) getActivity();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run first: it creates the adapter and list view that the request callbacks
		// update.
		initData();
		getCaseList();
	}
	
	/**
	 * Resets paging and reloads from page 1; with hasNextPage false the loading dialog is shown.
	 */
	public void getInitializeData(){
		pageNo = 1;
		hasNextPage = false;
		getCaseList();
	}

	private void initData() {
		// Without a host activity no receiver, adapter or listeners are set up.
		if(mChartFileActivity !=null){
			//注册广播
			myRecvive = new MyRecvive();
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("delMedicalRecords");
			mChartFileActivity.registerReceiver(myRecvive, intentfilter);
			ptr = (PullRefreshMoreListView) rootView.findViewById(R.id.ptr);
			lyEmpty = (FrameLayout) rootView.findViewById(R.id.lyEmpty);
			ptr.setEmptyView(lyEmpty);
			ptr.removeFooterLine();
			recordCaseAdapter = new RecordCaseAdapter(mChartFileActivity);
			ptr.setAdapter(recordCaseAdapter);
			ptr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RecordCase recordCase = (RecordCase) parent.getAdapter().getItem(position);
					//修改病例
					Intent intent = new Intent(mChartFileActivity,AddMedicalRecords.class);
					intent.putExtra("record_case", recordCase);
					mChartFileActivity.startActivityForResult(intent, 0);
				}
			});
			ptr.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					//删除病例
					RecordCase recordCase = (RecordCase) parent.getAdapter().getItem(position);
					deleteSure(recordCase);
					return true;
				}
			});
			
			ptr.setOnRefreshListener(new PullRefreshMoreListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Setting hasNextPage true makes getCaseList skip the blocking dialog, since
					// the pull indicator already shows progress.
					hasNextPage = true;
					pageNo = 1;
					// When the list already reports a refresh in progress, the indicator is closed
					// and no request is sent.
					if(ptr.isRefreshing()){
						hideRefreshView();
					}else{
						getCaseList();
					}
				}
			});
			
			ptr.setOnPageNextListener(new PullRefreshMoreListView.OnPageNextListener() {
				@Override
				public void onPageNext() {
					// More pages are requested only while the last response said there are more
					// and a network is available; otherwise the footer is closed.
					if (hasNextPage && checkNetWork()) {
						getCaseList();
					}else{
						hideRefreshView();
					}
				}
			});
		}
	}
	
	/**
	 * 获取就诊记录
	 */
	private void getCaseList() {
		if (!checkNetWork()) {
			hideRefreshView();
		} else {
			// Example: getInitializeData sets pageNo 1 and hasNextPage false, so the dialog shows;
			// a pull refresh sets hasNextPage true, and a next-page load has pageNo above 1, so
			// neither shows it.
			if (!hasNextPage && pageNo == 1) {
				mChartFileActivity.showDialog();
			}
			APIService.getInstance().getCaseList(mChartFileActivity,pageNo, pageSize,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message,JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							// Code "000" with a body is success and is parsed off the main thread;
							// the dialog and refresh view are then hidden by mHandler.
							if ("000".equals(code) && resultJo != null) {
								parseJson(resultJo);
							} else {
								// Code "001" clears the list and stops paging; any other code
								// keeps hasNextPage true so scrolling to the end tries again.
								if("001".equals(code)){
									//清空界面
									recordCaseAdapter.clearList();
									hasNextPage = false;
								}else{
									hasNextPage = true;
								}
								if(mChartFileActivity != null){
									mChartFileActivity.hideDialog();
								}
								hideRefreshView();
							}
						}
	
						@Override
						public void onFailure(String code, String message) {
							if(mChartFileActivity != null){
								mChartFileActivity.hideDialog();
							}
							hideRefreshView();
							super.onFailure(code, message);
						}
	
						@Override
						public void onError() {
							if(mChartFileActivity != null){
								mChartFileActivity.hideDialog();
							}
							hideRefreshView();
							super.onError();
						}
					});
		}
	}
	
	/**
	 * Built with the looper of the thread that creates the fragment, so the lists parsed on
	 * parseJson's worker thread reach the adapter on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 清除list,刷新数据
				List<RecordCase> list = (List<RecordCase>) msg.obj;
				recordCaseAdapter.setList(list);
				if(mChartFileActivity != null){
					mChartFileActivity.hideDialog();
				}
				hideRefreshView();
				break;
			case 2:
				// 叠加list,
				List<RecordCase> list2 = (List<RecordCase>) msg.obj;
				recordCaseAdapter.addList(list2);
				if(mChartFileActivity != null){
					mChartFileActivity.hideDialog();
				}
				// 加载完成，退出刷新
				hideRefreshView();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 解析数据放到子线程
	 * @param resultJo
	 */
	private void parseJson(final JSONObject resultJo) {
		// Parsing runs on a new thread, which writes hasNextPage and pageNo there and hands the
		// finished list to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 分页信息
				JSONObject jsonPage = resultJo.optJSONObject("page");
				
				// Example: totalPage 3 with currentPage 2 sets hasNextPage true; currentPage 3
				// sets it false.
				int totalPage = jsonPage.optInt("totalPage");
				int currentPage = jsonPage.optInt("currentPage");
				List<RecordCase> subList = new ArrayList<RecordCase>();
				RecordCase itemCase;
				JSONArray jsonArray = resultJo.optJSONArray("list");
				if (jsonArray != null) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject itemJo = jsonArray.optJSONObject(i);
						if (itemJo != null) {
							itemCase = new RecordCase();
							// Each entry maps recordId, recordDate and description, plus its
							// medicalRecordPics into ViewImageInfo items; absent keys give empty
							// strings or 0.
							itemCase.setId(itemJo.optString("recordId"));
							itemCase.setCasedate(itemJo.optString("recordDate"));
							itemCase.setDescription(itemJo.optString("description"));
							JSONArray itemArray = itemJo
									.optJSONArray("medicalRecordPics");
							// Records without a picture array get no image list set.
							if (itemArray != null) {
								List<ViewImageInfo> imageList = new ArrayList<ViewImageInfo>();
								int size = itemArray.length();
								for (int j = 0; j < size; j++) {
									JSONObject item = itemArray.optJSONObject(j);
									if (item != null) {
										ViewImageInfo info = new ViewImageInfo();
										info.setPicId(item.optInt("picId"));
										info.setPicurl(item.optString("picurl"));
										info.setImageSize(item.optInt("picsize"));
										imageList.add(info);
									}
								}
								itemCase.setImageList(imageList);
							}
							subList.add(itemCase);
						}
					}
				}

				if (currentPage < totalPage) {
					// 有下一页
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}
				// handler返回
				if (pageNo == 1) {
					// 已刷新
					android.os.Message msg = new android.os.Message();
					// Page 1 replaces the adapter's list, so a reload drops older rows; later
					// pages are appended.
					msg.what = 1;
					msg.obj = subList;
					mHandler.sendMessage(msg);
				} else {
					// 已叠加
					android.os.Message msg = new android.os.Message();
					msg.what = 2;
					msg.obj = subList;
					mHandler.sendMessage(msg);
				}
				// Incremented after the message is posted, so the request after page 1 asks for
				// page 2.
				pageNo++;
			}
		}).start();
	}
	
	/**
	 * Closes the pull indicator if it is active and always tells the footer whether more pages
	 * remain.
	 */
	private void hideRefreshView() {
		if (ptr != null) {
			if (ptr.isRefreshing()) {
				ptr.onRefreshComplete();
			}
			ptr.onPageNextComplete(hasNextPage);
		}
	}
	
	/**
	 * Unregisters the receiver that initData registered on the host activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销广播
		mChartFileActivity.unregisterReceiver(myRecvive);
	}
	
	/**
	 * Builds a confirm dialog; only the positive button goes on to delCase.
	 */
	private void deleteSure(final RecordCase recordCase) {
		String str = "确认要删除?";
		CustomDialog dialog = new CustomDialog(mChartFileActivity);
		dialog.setMsgText(str);
		dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delCase(recordCase);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	private void delCase(final RecordCase recordCase) {
		
		// Returns silently without network or for a record with no id, so no dialog is shown and
		// nothing is sent.
		if(!checkNetWork()){
			return;
		}
		String caseId = recordCase.getId();
		if(StringUtils.isEmpty(caseId)){
			return;
		}
		mChartFileActivity.showDialog();
		APIService.getInstance().deleteCase(mChartFileActivity, caseId, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if("000".equals(code)){
					ToastUtil.showMessage("删除成功!");
					// On success the item is removed locally, and the lists that show records reload.
					recordCaseAdapter.removeItem(recordCase);
					// The fragment's own MyRecvive also receives this broadcast and reloads from
					// page 1.
					mChartFileActivity.sendBroadcast(new Intent("delMedicalRecords"));
				}else{
					ToastUtil.showMessage("删除失败("+code+")");
				}
			}
			@Override
			public void onFailure(String code, String message) {
				ToastUtil.showMessage("删除失败("+code+")");
				super.onFailure(code, message);
			}
			@Override
			public void onError() {
				ToastUtil.showMessage("删除失败!");
				super.onError();
			}
			@Override
			public void onFinish() {
				// Hides the loading dialog shown before the request.
				if(mChartFileActivity != null){
					mChartFileActivity.hideDialog();
				}
				super.onFinish();
			}
		});
	}
	
	private class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("delMedicalRecords".equals(action)){
				//刷新数据
				getInitializeData();
			}
		}

	}
}
