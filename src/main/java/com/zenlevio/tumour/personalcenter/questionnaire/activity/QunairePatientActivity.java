/*
 * The rows come from infos, which the activity owns and the anonymous adapter reads directly.
 * infos is replaced only when a reply arrives with code "000" and a list. The request is issued
 * from onResume rather than initData, so it runs on every return to the screen. A tap hands the
 * whole QuestionnaireInfo to QuestionnaireActivity as a Serializable extra under
 * "QuestionnaireInfo".
 */
package com.zenlevio.tumour.personalcenter.questionnaire.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.questionnaire.bean.QuestionnaireInfo;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的问卷: the surveys doctors issued to the patient, filled or not; a tap opens one (filled ones
 * show the answers). Reloaded whenever the screen comes back, so a survey just filled shows so.
 */
public class QunairePatientActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TitleView title;
	private ListView qunaireListView;
	private TextView emptyView;
	/**
	 * Final and shared with the adapter, so it is cleared and refilled in place.
	 */
	private final List<QuestionnaireInfo> infos = new ArrayList<QuestionnaireInfo>();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public QuestionnaireInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(QunairePatientActivity.this, R.layout.adapter_qunaire_patient, null);
			}
			QuestionnaireInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.surveyName)).setText(info.getSurveyName());
			((TextView) convertView.findViewById(R.id.surveyStatus))
					.setText("1".equals(info.getSurveyStatus()) ? R.string.qunaire_filled : R.string.qunaire_unfilled);
			return convertView;
		}
	};

	@Override
	protected int getLayoutID() {
		return R.layout.activity_qunaire_patient;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});
		// The empty view shows while infos is empty, including before the first reply.
		qunaireListView.setEmptyView(emptyView);
		qunaireListView.setAdapter(adapter);
		qunaireListView.setOnItemClickListener(this);
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network the request is skipped and the list keeps what it already shows.
		if (checkNetWork()) {
			APIService.getInstance().reqQunairPaHiList(this, 1, 100, new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					JSONArray list = resultJo.optJSONArray("list");
					// Any other code, or a missing list, leaves the rows as they were.
					if ("000".equals(code) && list != null) {
						infos.clear();
						// Gson fills each QuestionnaireInfo from the JSON field names in the list.
						infos.addAll(new Gson().<List<QuestionnaireInfo>>fromJson(list.toString(),
								new TypeToken<List<QuestionnaireInfo>>() {
								}.getType()));
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes infos, the same list the adapter draws.
		startActivity(new Intent(this, QuestionnaireActivity.class).putExtra("QuestionnaireInfo", infos.get(position)));
	}
}
