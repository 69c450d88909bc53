/*
 * Fetches the case types from the server, shows their names in a ListView and returns the tapped
 * one to the caller. The incoming "case_type" extra is kept as selectCaseType, which the adapter
 * reads when binding rows. A tap replaces it with the clicked item, puts it in the result intent
 * under the same key with RESULT_OK and closes the screen. The title's left button closes without
 * a result.
 */
package com.zenlevio.tumour.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class CaseTypeSelectActivity extends BaseActivity {

	private TitleView title;
	private LoadingView ldv;
	private ListView lv;

	/**
	 * Shared with the adapter: loadCaseType appends to this same list, and the adapter reads it
	 * directly.
	 */
	private List<CaseType> list = new ArrayList<CaseType>();
	private CaseType selectCaseType;

	private CaseTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("case_type")) {
			selectCaseType = getIntent().getParcelableExtra("case_type");
		} else {
			selectCaseType = null;
		}

		setContentView(R.layout.activity_case_type_select);

		ldv = (LoadingView) findViewById(R.id.ldv);
		lv = (ListView) findViewById(R.id.lv);
		title = (TitleView) findViewById(R.id.title);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int id) {
			}

			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});

		// The adapter is attached before the request starts, so the response callback has an
		// adapter to notify.
		adapter = new CaseTypeAdapter(this, list);
		lv.setAdapter(adapter);
		loadCaseType();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading through the adapter gives the same CaseType object that is stored in
				// list at that position.
				selectCaseType = (CaseType) parent.getAdapter().getItem(position);
				Intent data = new Intent();
				data.putExtra("case_type", selectCaseType);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadCaseType() {
		ldv.switchToLoading();
		APIService.getInstance().getCaseTypeList(this, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// A response without a list array leaves the list as it was. A response with one
				// is appended to the list, not swapped in for it.
				JSONArray ja = resultJo.optJSONArray("list");
				if (ja != null) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<CaseType>>() {
					}.getType();
					ArrayList<CaseType> subList = gson.fromJson(ja.toString(), type);
					list.addAll(subList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				ldv.switchToContent();
			}
		});
	}

	public class CaseTypeAdapter extends BaseAdapter {
		private Context context;
		private List<CaseType> list;

		public CaseTypeAdapter(Context context, List<CaseType> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null, which getView checks before binding.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CaseType caseType = (CaseType) getItem(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_case_type_select, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// For a null item, a recycled row keeps whatever name it showed before.
			if (caseType != null) {
				if(caseType.equals(selectCaseType)) {
				}
				holder.tvName.setText(caseType.getName());
			}
			return convertView;
		}

		class Holder {
			TextView tvName;
			ImageView iv;
		}
	}

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_case_type_select;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}
}
