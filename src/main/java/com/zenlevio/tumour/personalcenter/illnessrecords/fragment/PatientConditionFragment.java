/*
 * loadFlagList asks getFlag for the saved user's cases, parses each case's date and flag array,
 * and groups the flags by marker id. The grouping goes through map into one CaseFlagDataSet per
 * marker, held in list, which FlagChartAdapter draws. list and map are rebuilt together inside one
 * reply, so a marker appears only once however many cases carry it. refrshData gates loading: a
 * pull or setRefrshData(true) sets it, and a reply containing a list clears it, so later calls do
 * nothing until something marks the charts stale. rootView is inflated once and reused each time
 * the view is recreated.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.health.CaseFlagData;
import com.zenlevio.tumour.health.CaseFlagDataSet;
import com.zenlevio.tumour.health.FlagChartAdapter;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;
import com.zenlevio.tumour.personalcenter.illnessrecords.view.ChartListView;
import com.zenlevio.tumour.personalcenter.illnessrecords.view.PullToRefreshChartListView;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.LoadingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病情记录: one line chart per tumour marker over the dates its values were entered on (getFlag), in
 * a list that a pull from the top reloads.
 */
public class PatientConditionFragment extends Fragment {

	private PullToRefreshChartListView ptr;
	private FlagChartAdapter adapter;
	private LoadingView ldv;
	/** Set when the shown charts are stale (a marker was saved): the next load replaces them. */
	private boolean refrshData = true;

	/**
	 * Chart rows in the order each marker was first seen. The adapter holds this same instance, so
	 * it is cleared and refilled in place, never replaced.
	 */
	private ArrayList<CaseFlagDataSet> list = new ArrayList<CaseFlagDataSet>();
	/**
	 * Keyed by CaseFlag, whose equality is its id, so a reading finds its marker's data set
	 * whatever its value.
	 */
	private HashMap<CaseFlag, CaseFlagDataSet> map = new HashMap<CaseFlag, CaseFlagDataSet>();

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and the first load happen only the first time. Later calls return the same
		// view with the charts already loaded.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_patient_condition, container, false);
			ptr = (PullToRefreshChartListView) rootView.findViewById(R.id.ptr);
			ldv = (LoadingView) rootView.findViewById(R.id.ldv);
			setUpListView();
			loadFlagList();
		}
		// A reused view may still sit in the container it was given before. It must be detached
		// first, or adding it again throws because the child already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void setRefrshData(boolean refrshData) {
		this.refrshData = refrshData;
	}

	private void setUpListView() {
		// The layout's ptr must wrap a ChartListView, or this cast throws ClassCastException.
		ChartListView lv = (ChartListView) ptr.getRefreshableView();
		// Only a pull down from the top of the list starts a refresh.
		ptr.setMode(Mode.PULL_FROM_START);
		lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		lv.setSelector(R.color.black);
		lv.setDividerHeight(0);
		// The adapter is given the same list that loadFlagList fills, so notifyDataSetChanged is
		// all it needs to redraw.
		adapter = new FlagChartAdapter(getActivity(), list);
		adapter.setLv(lv);
		lv.setAdapter(adapter);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Forces a reload even though the previous successful load left refrshData false.
				refrshData = true;
				loadFlagList();
			}
		});
	}

	private void addFlag(Date date, CaseFlag flag) {
		// Suppose two cases, on different dates, each carry marker id 7, and a third carries id 9.
		// The first id 7 reading creates a data set and appends it to list, and the second id 7
		// reading adds a point to that same set. The id 9 reading then appends a second set, so
		// list ends with two charts holding two points and one point.
		CaseFlagDataSet dataset = map.get(flag);
		if (dataset == null) {
			dataset = new CaseFlagDataSet();
			dataset.setFlag(flag);
			list.add(dataset);
			map.put(flag, dataset);
		}
		dataset.add(new CaseFlagData(date, flag.getValue()));
	}

	public void loadFlagList() {
		// ldv is null until onCreateView has run, so an outside call made earlier does nothing.
		// When refrshData is false the charts are current and no request is sent.
		if (ldv == null || !refrshData) {
			return;
		}
		// The full-screen loader is shown only when there are no charts yet. Once charts are
		// shown, the pull indicator is the only feedback.
		if (list.size() == 0) {
			ldv.switchToLoading();
		}
		APIService.getInstance().getFlag(getActivity(), "1", UserManager.getInstance().getSaveID(), new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				JSONArray ja = resultJo.optJSONArray("list");
				// A reply without "list" leaves the charts as they are and keeps refrshData true,
				// so the next call tries again.
				if (ja == null) {
					return;
				}
				refrshData = false;
				// map and list must be cleared together. If map kept old entries, new readings
				// would be added to data sets that are no longer in list and would never be drawn.
				map.clear();
				list.clear();
				// One formatter is built per reply. A casedate in another pattern throws
				// ParseException, which is logged and leaves date null.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Gson gson = new Gson();
				for (int i = 0, len = ja.length(); i < len; i++) {
					JSONObject jo = ja.optJSONObject(i);
					if (jo == null) {
						continue;
					}
					JSONArray jaFlag = jo.optJSONArray("falg");
					String createTime = jo.optString("casedate");
					Date date = null;
					if (!TextUtils.isEmpty(createTime)) {
						try {
							date = sdf.parse(createTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// A case lacking a yyyy-MM-dd date or a flag array draws no point.
					if (date != null && jaFlag != null) {
						// Gson fills each CaseFlag's id, name, units and value from the matching
						// JSON field names.
						List<CaseFlag> flags = gson.fromJson(jaFlag.toString(), new TypeToken<ArrayList<CaseFlag>>() {
						}.getType());
						for (CaseFlag flag : flags) {
							addFlag(date, flag);
						}
					}
				}
				// parseData is called only after every case has been grouped, so each data set is
				// handled once with all of its points.
				for (CaseFlagDataSet value : list) {
					value.parseData();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The pull animation is ended only when a pull started this load. Loads triggered
				// from onCreateView or from outside have no pull to end.
				if (ptr.isRefreshing()) {
					ptr.onRefreshComplete();
				}
				// This runs in onFinish rather than onEnd, so the loader is left even when onEnd
				// returns early.
				ldv.switchToContent();
			}
		});
	}
}
