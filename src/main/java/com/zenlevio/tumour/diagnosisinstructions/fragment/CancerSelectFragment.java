/*
 * Shows cancer types in a grid for the user to pick one. The list is filled twice: first from the
 * local database on a background thread, then after a server request sent with the stored update
 * time. The server reply is parsed, inserted and the whole table re-read, also off the main
 * thread. Both paths post FINISH_READ_SQL to mHandler, which replaces the adapter data and
 * highlights the preselected cancer. Tapping a cell hands that Cancer to the host activity, which
 * onAttach requires to implement onSelectCancerListener.
 */
package com.zenlevio.tumour.diagnosisinstructions.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.adapter.CategoriesSelectAdapter;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CancerSqlManager;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 癌种列表选择Fragment
 */
public class CancerSelectFragment extends BaseFragment {

	public static final String CANCER = "cancer";
	public static final String FIRSTSELECT = "firstSelect";
	public static final int FINISH_READ_SQL = 2;
	private Cancer cancer;
	private GridView cancerGridView;
	private CategoriesSelectAdapter categoryAdapter;
	/**
	 * Built with the looper of the thread that creates the fragment. The background threads hand
	 * their lists here, so the adapter is only changed in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_READ_SQL:
				List<Cancer> tempCancer = (List<Cancer>) msg.obj;
				// Replaces the adapter's data wholesale; setDefaultCancer then reads the new list
				// back from the adapter.
				categoryAdapter.setDate(tempCancer);
				setDefaultCancer();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	
	public CancerSelectFragment() {

	}

	/**
	 * Values go into the arguments bundle rather than fields so onCreate can read them. The cancer
	 * key is left out when cancer is null, so onCreate then gets null.
	 */
	public CancerSelectFragment(Cancer cancer, int first) {
		Bundle data = new Bundle();
		data.putInt(FIRSTSELECT, first);
		if(cancer != null) {
			data.putParcelable(CANCER, cancer);
		}
		setArguments(data);
	}

	private onSelectCancerListener mListener;
	private Activity activity;
	private int first;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle data = getArguments();
		// Null when no cancer was passed; first falls back to 0 when missing.
		cancer = data.getParcelable(CANCER);
		first = data.getInt(FIRSTSELECT, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cancer_category, container, false);
		initView(view);
		// Runs after initView so the adapter and activity exist before any handler message or HTTP
		// callback uses them.
		loadData();
		return view;
	}

	private void initView(View view) {
		activity = getActivity();
		cancerGridView = (GridView) view.findViewById(R.id.categories);
		categoryAdapter = new CategoriesSelectAdapter(activity);
		cancerGridView.setAdapter(categoryAdapter);
		cancerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mListener is set in onAttach, so a tap before attaching does nothing.
				if (mListener != null) {
					Cancer cancer = (Cancer) categoryAdapter.getItem(position);
					mListener.onSelectCancer(cancer);
				}
			}
		});
	}
	
	private void loadData() {
		// The cached list is shown while the network request is pending. Whichever message arrives
		// later replaces the adapter data.
		readCancerSql();
		loadCancers();
	}

	private void readCancerSql() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Cancer> tempCancer = null;
				tempCancer = CancerSqlManager.queryAll();
				Message msg = mHandler.obtainMessage();
				msg.what = FINISH_READ_SQL;
				msg.obj = tempCancer;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void setDefaultCancer() {
		List<Cancer> cancers = categoryAdapter.getCategories();
		// Without a preselected cancer or loaded data, nothing is highlighted.
		if(cancer == null || cancers == null) {
			return;
		}
		int size = cancers.size();
		for(int i = 0; i < size; i++) {
			// Matches on id but marks the selection by name, and stops at the first match.
			if(cancer.getId() == cancers.get(i).getId()) {
				categoryAdapter.setSelectedItem(cancer.getName());
				categoryAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 得到癌种列表
	 */
	private void loadCancers() {
		// The request is only sent when this check passes; otherwise the grid keeps the locally
		// read list.
		if (NetWorkUtils.checkNetWork(true)) {
			// The stored update time is kept in seconds and converted to the normal text form
			// before it is sent as the request's time.
			String updateTimeStamp = CancerSqlManager.queryUpdateTime();
			String updateTime = TimeUtil.convertTimeFromSecondToNormal(updateTimeStamp);
			// Hidden again in onFinish.
			showDialog();
			APIService.getInstance().getTGCancerList(activity, updateTime,
					new HttpHandler() {

						@Override
						public void onEnd(String code, String message, JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							// Only "000" parses data. "001" does nothing, "1001" shows a toast,
							// and any other code is ignored.
							if (code.equals("000")) {
								parseCancer(resultJo);
							} else if (code.equals("001")) {
								
							} else if (code.equals("1001")) {
								ToastUtil.showMessage("服务器1001");
							}
						}

						@Override
						public void onError() {
							ToastUtil.showMessage("向服务器加载癌种列表未成功");
						}

						@Override
						public void onFinish() {
							hideDialog();
						}
					});
		}
	}

	/**
	 * 解析得到的癌种列表
	 * 
	 * @param resultJo
	 */
	private void parseCancer(final JSONObject resultJo) {
		// Parsing and database writes run off the main thread; the result comes back through
		// mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (resultJo != null) {
					JSONArray ja = resultJo.optJSONArray("cancerList");
					// If there is no cancerList, the thread ends without posting, so the grid
					// keeps its current list.
					if (ja == null) {
						return;
					}
					List<Cancer> tempCancers = new ArrayList<Cancer>();
					int length = ja.length();
					for (int i = 0; i < length; i++) {
						JSONObject cancerJSON = ja.optJSONObject(i);
						// Entries that are not objects are skipped, and missing numeric fields
						// become 0 through optInt.
						if (cancerJSON == null) {
							continue;
						}

						int id = cancerJSON.optInt("cancerId");
						String name = cancerJSON.optString("cancerName");
						int ordernum = cancerJSON.optInt("orderNum");
						int deleteFlag = cancerJSON.optInt("deleteFlag");
						String updateTimeString = cancerJSON.optString("updateTime");
						// Converted to seconds, the same form that queryUpdateTime's result is
						// converted back from on the next request.
						String updateTime = TimeUtil.convertTimeFromNormalToSecond(updateTimeString);
						Cancer cancer = new Cancer(id, name, ordernum, deleteFlag, updateTime);
						tempCancers.add(cancer);
					}
					// After inserting, the whole table is re-read so the grid shows stored and new
					// cancers together, not only the server's reply.
					CancerSqlManager.insertList(tempCancers);
					List<Cancer> tempCancer = null;
					tempCancer = CancerSqlManager.queryAll();
					Message msg = mHandler.obtainMessage();
					msg.what = FINISH_READ_SQL;
					msg.obj = tempCancer;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the interface fails here with a message
			// naming it.
			mListener = (onSelectCancerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onSelectCancerListener");
		}
	}

	/**
	 * 癌种选择时回调接口
	 */
	public interface onSelectCancerListener {
		public void onSelectCancer(Cancer cancer);
	}

}
