/*
 * Fetches the condition flags of the current record and groups each flag's dated values into one
 * data set per flag. These sets are shown as charts in a pull-to-refresh list. A new record or a
 * pull from the top resets pageNo to 1, and loadFlagList then replaces all data sets with the
 * reply. The list and map share the same data set objects, so they must be cleared and filled
 * together. When a request finishes, the refresh indicator is stopped and the footer labels are
 * reset.
 */
package com.zenlevio.tumour.health;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.view.LoadingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientConditionFragment extends Fragment {

	private int pageSize = 10;
	/**
	 * At 1, the next reply replaces every data set. It is incremented after each reply that
	 * carries a list.
	 */
	private int pageNo = 1;

	private boolean hasNextPage = false;

	/**
	 * Holds the last pull direction reported by onPullEvent. onRefresh reads it to choose between
	 * a full reload and loading more.
	 */
	private Mode direction;
	
	private ChartListView lv;
	private PullToRefreshChartListView ptr;
	private FlagChartAdapter adapter;
	private LoadingView ldv;


	/**
	 * Both collections hold the same CaseFlagDataSet objects. The list gives the adapter its order
	 * of first appearance, and the map finds a flag's set. Grouping therefore depends on how
	 * CaseFlag behaves as a HashMap key.
	 */
	private ArrayList<CaseFlagDataSet> list = new ArrayList<CaseFlagDataSet>();
	private HashMap<CaseFlag, CaseFlagDataSet> map = 
			new HashMap<CaseFlag, CaseFlagDataSet>();
	
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This uses the same build-once, detach-and-reuse pattern as the host fragment, so the
		// first load in createView runs once.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_patient_condition, container, false);

		ptr = (PullToRefreshChartListView) view.findViewById(R.id.ptr);
		ldv = (LoadingView) view.findViewById(R.id.ldv);
		
		setUpListView();
		
		loadFlagList();
		
		return view;
	}

	private RecordInfo recordInfo;
	
	public RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public void setRecordInfo(RecordInfo recordInfo) {
		// This is a reference comparison. Resetting pageNo makes the reply clear the previous
		// record's data rather than adding to it.
		if(recordInfo != this.recordInfo){
			this.recordInfo = recordInfo;
			pageNo = 1;
			
			loadFlagList();
		}
	}
	
	private void setUpListView() {
		
		lv = (ChartListView)ptr
				.getRefreshableView();
		
		// BOTH allows pulling from the top to reload and from the bottom to load more.
		ptr.setMode(Mode.BOTH);
		
		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setSelector(R.color.black);
		lv.setDividerHeight(0);
		
		adapter = new FlagChartAdapter(getActivity(), list);
		adapter.setLv(lv);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				PatientConditionFragment.this.direction = direction;

			}
		});

		ptr.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A pull from the top starts again at page 1. A pull from the bottom loads only if
				// hasNextPage is set; otherwise it just closes the refresh indicator. onEnd always
				// clears hasNextPage, so after any reply with a list, a bottom pull ends at once.
				if (direction == Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					loadFlagList();
					
				} else if (direction == Mode.PULL_FROM_END) {
					if (hasNextPage) {
						loadFlagList();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}

		});
	}

	/**
	 * The first time a flag is seen, a new data set is added to both list and map. Every call then
	 * adds one point made of the date and the flag's value. For example, two records that carry
	 * the same flag give one set with two points.
	 */
	private void addFlag(Date date, CaseFlag flag) {
		CaseFlagDataSet dataset;
		if(!map.containsKey(flag)){
			dataset = new CaseFlagDataSet();
			dataset.setFlag(flag);
			list.add(dataset);
			map.put(flag, dataset);
		}else{
			dataset = map.get(flag);
		}
		dataset.add(new CaseFlagData(date, flag.getValue()));
	}
	
	public void loadFlagList() {
		if(recordInfo == null){
			return;
		}
		// The full loading state appears only when nothing is shown yet. A reload over existing
		// charts keeps the content visible.
		if (list.size() == 0) {
			ldv.switchToLoading();
		} else {
			ldv.switchToContent();
		}
		APIService.getInstance().getFlag(getActivity(), "1", recordInfo.getId(), new HttpHandler() {

					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						JSONArray ja = resultJo.optJSONArray("list");
						if (ja != null) {
							// Clearing both collections together keeps the list and map in step.
							if (pageNo == 1) {
								map.clear();
								list.clear();
							}
							
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

							GsonBuilder gb = new GsonBuilder();
							gb.setDateFormat("yyyy-MM-dd");
							gb.create();
							for (int i = 0, len = ja.length(); i < len; i++) {
								JSONObject jo = ja.optJSONObject(i);
								if (jo != null) {

									JSONArray jaFlag = jo
											.optJSONArray("falg");
									String id = jo
											.optString("caseinfoid");
									String createTime = jo.optString("casedate");
									Date date = null;
									if(!TextUtils.isEmpty(createTime)){
										try {
											// A date that fails to parse leaves date null, so that
											// record is skipped by the check below.
											date = sdf.parse(createTime);
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}

									// A record adds points only when it has a non-empty
									// caseinfoid, a parsed date and a flag array. Each flag object
									// in it becomes one point dated with the record's date.
									if (!TextUtils.isEmpty(id) && date != null && jaFlag != null) {
										for (int j = 0, lenj = jaFlag
												.length(); j < lenj; j++) {
											JSONObject flagjo = jaFlag
													.optJSONObject(j);
											CaseFlag flag = CaseFlag.fromJson(flagjo);
											addFlag(date, flag);
										}
									}
								}
							}
							// This runs after every row of the reply has been merged, so each set,
							// including sets kept from earlier replies, is processed with all of
							// its points.
							for(Iterator<CaseFlag> i = map.keySet().iterator(); i.hasNext();){
								CaseFlag key = i.next();
								CaseFlagDataSet value = map.get(key);
								value.parseData();
							}
							// The request has no page: each reply holds every flag, so there is
							// no next page to append.
							pageNo++;
							hasNextPage = false;
							adapter.notifyDataSetChanged();
						} else {
							hasNextPage = false;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// This runs after the request ends. It stops the refresh indicator if one
						// is active and always shows the content.
						if (ptr.isRefreshing()) {
							ptr.onRefreshComplete();
						}
						ldv.switchToContent();

						ILoadingLayout endProxy = ptr.getLoadingLayoutProxy(
								false, true);
						// With no next page, the bottom footer shows a no-more-data message and no
						// drawable. Otherwise it gets back the library's default pull label,
						// rotating drawable and refreshing label.
						if (!hasNextPage) {
							endProxy.setPullLabel("没有数据了哦");
							endProxy.setLoadingDrawable(null);
							endProxy.setLastUpdatedLabel("没有数据了哦");
							endProxy.setRefreshingLabel("");
						} else {
							String label = ptr.getResources().getString(
									R.string.pull_to_refresh_pull_label);
							Drawable drawable = ptr.getResources().getDrawable(
									R.drawable.default_ptr_rotate);
							endProxy.setPullLabel(label);
							endProxy.setLoadingDrawable(drawable);
							endProxy.setRefreshingLabel(ptr.getResources()
									.getString(
											R.string.pull_to_refresh_from_bottom_refreshing_label));
						}
					}
				});
	}
}
