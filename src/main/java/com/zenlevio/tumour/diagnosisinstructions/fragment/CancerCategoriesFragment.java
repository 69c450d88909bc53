/*
 * Lets the user pick a cancer type from a grid and reports the choice to its target fragment. On
 * view creation a background HandlerThread reads cached cancers from CancerSqlManager, then asks
 * the server for changes using the cached update time. It applies the returned rows to the
 * database on that same thread and reads the table again. Each read is posted to the handler,
 * which refills the list shared with the adapter and reselects the default cancer.
 */
package com.zenlevio.tumour.diagnosisinstructions.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.adapter.CategoriesSelectAdapter;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CancerSqlManager;
import com.zenlevio.tumour.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancerCategoriesFragment extends Fragment {

	public static final String CANCER = "cancer";
	private GridView cancerCategoriesView;
	private List<Cancer> cancers;
	private CategoriesSelectAdapter categoryAdapter;
	private ImageView cancelBtn;

	private Cancer cancer;

	public static final int GET_CANCERS = 1;
	public static final int FINISH_READ_SQL = 2;
	public static final int FINISH_REQUEST_CANCERS = 3;

	private Handler mNewThreadHandler;

	/**
	 * Bound to the looper of the thread that creates the fragment; all list and adapter updates
	 * happen in handleMessage, and only FINISH_READ_SQL is acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_READ_SQL:
				cancers.clear();
				cancers.addAll((List<Cancer>) msg.obj);
				if (categoryAdapter != null) {
					categoryAdapter.notifyDataSetChanged();
				}
				// Reselection runs after every refill, so the preselected cancer is marked once it
				// appears in the cached list or the refreshed one.
				setDefaultCancer();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cancer_category, container, false);
		cancerCategoriesView = (GridView) view.findViewById(R.id.categories);
		cancelBtn = (ImageView) view.findViewById(R.id.cancel);

		// The adapter holds this same list, which the handler refills in place on the main thread.
		cancers = new ArrayList<Cancer>();
		categoryAdapter = new CategoriesSelectAdapter(getActivity(), this);
		categoryAdapter.setDate(cancers, 1);
		cancerCategoriesView.setAdapter(categoryAdapter);
		// getArguments must be non-null here. A missing CANCER entry leaves cancer null, which
		// makes setDefaultCancer pick the first item.
		cancer = getArguments().getParcelable(CANCER);

		// Database reads and writes run on this background thread so the UI thread is not blocked;
		// the thread is quit in onDestroyView.
		HandlerThread thread = new HandlerThread("MyHandlerThread");
		thread.start();

		mNewThreadHandler = new Handler(thread.getLooper());
		// The cached rows are read first so they show before the network call, then updates are
		// fetched; both run in order on the background looper.
		mNewThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				readCancerSql();
				loadCancers();

			}
		});

		cancerCategoriesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendResult(Activity.RESULT_OK, position);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel passes position 0, so when the list is non-empty the intent still carries
				// the first cancer.
				sendResult(Activity.RESULT_CANCELED, 0);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNewThreadHandler != null) {
			// Quitting the looper ends the background thread, and runnables still queued,
			// including a database update posted after a response, are dropped.
			mNewThreadHandler.getLooper().quit();
		}
	}

	private void readCancerSql() {
		List<Cancer> tempCancer = CancerSqlManager.queryAll();
		// Runs on the background thread; the rows are handed to the main thread, which refills
		// the list and triggers the redraw.
		Message msg = handler.obtainMessage();
		msg.what = FINISH_READ_SQL;
		msg.obj = tempCancer;
		handler.sendMessage(msg);
	}

	private void loadCancers() {
		// The stored update time is converted from seconds before it is sent with the request.
		String updateTimeStamp = CancerSqlManager.queryUpdateTime();
		String updateTime = TimeUtil.convertTimeFromSecondToNormal(updateTimeStamp);

		APIService.getInstance().getTGCancerList(getActivity(), updateTime, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Only code "000" with a cancerList array changes anything; "001" is ignored and
				// "1001" only shows a toast.
				if (code.equals("000")) {
					if (resultJo != null) {
						JSONArray ja = resultJo.optJSONArray("cancerList");
						if (ja != null) {
							final List<Cancer> tempCancers = new ArrayList<Cancer>();
							int size = ja.length();
							for (int i = 0; i < size; i++) {
								JSONObject cancerJSON = ja.optJSONObject(i);
								if (cancerJSON != null) {
									int id = cancerJSON.optInt("cancerId");
									String name = cancerJSON.optString("cancerName");
									int ordernum = cancerJSON.optInt("orderNum");
									int deleteFlag = cancerJSON.optInt("deleteFlag");
									String updateTimeString = cancerJSON.optString("updateTime");
									String updateTime = TimeUtil.convertTimeFromNormalToSecond(updateTimeString);
									Cancer cancer = new Cancer(id, name, ordernum, deleteFlag, updateTime);
									tempCancers.add(cancer);
								}
							}

							// Database writes go back onto the background looper instead of
							// running wherever this callback runs.
							mNewThreadHandler.post(new Runnable() {

								@Override
								public void run() {

									int size = tempCancers.size();
									for (int i = 0; i < size; i++) {
										Cancer tempCancer = tempCancers.get(i);
										// deleteFlag 1 updates an existing row or inserts a new
										// one, and 2 deletes an existing row. A flag-2 row that is
										// not in the table, or any other flag, is skipped; for
										// example, an unknown id with flag 1 is inserted and an
										// unknown id with flag 2 is ignored.
										if (CancerSqlManager.isExist(tempCancer)) {
											if (tempCancer.getDeleteFlag() == 1) {
												CancerSqlManager.update(tempCancer);
											} else if (tempCancer.getDeleteFlag() == 2) {
												CancerSqlManager.delete(tempCancer);
											}
										} else {
											if (tempCancer.getDeleteFlag() == 1) {
												CancerSqlManager.insert(tempCancer);
											}

										}

									}
									// Rereading sends the merged table to the handler, so the grid
									// shows the applied changes.
									readCancerSql();
								}
							});
						}
					}
				} else if (code.equals("001")) {
				} else if (code.equals("1001")) {
					ToastUtil.showMessage("服务器1001");
				}
			}

			@Override
			public void onError() {
				ToastUtil.showMessage("向服务器加载癌种列表未成功");
			}
		});
	}

	/**
	 * 设置默认选中的肿瘤
	 */
	private void setDefaultCancer() {
		// A cancer that was passed in is matched by id and selected by name; if its id is not in
		// the list, nothing is marked.
		if (cancer != null && cancers != null) {
			int size = cancers.size();
			for (int i = 0; i < size; i++) {
				if (cancer.getId() == cancers.get(i).getId()) {
					categoryAdapter.setSelectedItem(cancer.getName());
					categoryAdapter.notifyDataSetChanged();
					return;
				}
			}
		} else if (cancer == null || cancer.getName() == null || cancer.getName() == "") {
			if (cancers != null && cancers.size() > 0) {
				cancer = cancers.get(0);
				categoryAdapter.setSelectedItem(cancer.getName());
				categoryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 点击item之后销毁fragment，并把数据回传给它的父Fragment
	 * 
	 * @param result
	 */
	public void sendResult(int result, int select) {
		// Without a target fragment nothing happens and the back stack is left as it is.
		if (getTargetFragment() != null) {
			Intent i = new Intent();
			if (cancers != null && cancers.size() > 0) {
				cancer = cancers.get(select);
				i.putExtra(CANCER, cancer);
			}
			if (result == Activity.RESULT_OK) {
				// For both results the back stack is popped before the target is notified.
				getFragmentManager().popBackStack();
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
			} else {
				getFragmentManager().popBackStack();
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, i);
			}
		}
	}

}
