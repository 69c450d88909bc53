/*
 * Lets the user enter numeric values for case flags fetched from the server and returns the filled
 * ones to the caller. onCreate reads the existing flags and an editable switch from the intent,
 * starts the fetch and binds CaseFlagAdapter. The adapter keeps the typed text for each flag in a
 * map keyed by CaseFlag. Focus on a row's EditText tells it which flag the typing belongs to. OK
 * parses each entry as a double and sends back the flags that parsed.
 */
package com.zenlevio.tumour.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseFlagEditActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CaseFlagEditActivity";
	private TitleView title;
	private Button btnOK;
	private LoadingView ldv;
	private ListView lv;

	private String tumour_type;
	private ArrayList<CaseFlag> valueList;
	private ArrayList<CaseFlag> list = new ArrayList<CaseFlag>();
	private CaseFlagAdapter adapter;
	private boolean editable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tumour_type = getIntent().getStringExtra("tumour_type");
		if (getIntent().hasExtra("flags")) {
			valueList = getIntent().getParcelableArrayListExtra("flags");
		}
		// A missing or null flags extra becomes an empty list, so the adapter constructor can
		// iterate it without a null check.
		if (valueList == null) {
			valueList = new ArrayList<CaseFlag>();
		}
		// Defaults to true; when false, rows disable input and show the unit text instead.
		editable = getIntent().getBooleanExtra("editable", true);

		setContentView(R.layout.activity_case_flag_edit);

		btnOK = (Button) findViewById(R.id.btnOK);
		ldv = (LoadingView) findViewById(R.id.ldv);
		lv = (ListView) findViewById(R.id.lv);
		title = (TitleView) findViewById(R.id.title);

		loadFlagList();

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int id) {
			}

			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});

		adapter = new CaseFlagAdapter(this, list, valueList);
		lv.setAdapter(adapter);
		// When a row is selected by keyboard or trackball, the list lets focus pass down to that
		// row's EditText. With nothing selected, the list takes focus before its children again.
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				EditText edt = (EditText) view.findViewById(R.id.edtValue);
				edt.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		});
		btnOK.setOnClickListener(this);
	}

	private void loadFlagList() {
		ldv.switchToLoading();
		APIService.getInstance().getFlagList(this, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Parsed items are appended to list, the same object the adapter holds, so
				// notifyDataSetChanged is enough to show them. A response without the array leaves
				// the list unchanged.
				JSONArray ja = resultJo.optJSONArray("list");
				if (ja != null) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<CaseFlag>>() {
					}.getType();
					ArrayList<CaseFlag> subList = gson.fromJson(ja.toString(), type);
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

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnOK:
				// The map holds only non-empty text, because afterTextChanged removes a flag when
				// its field is cleared. resultList follows the HashMap's iteration order, not the
				// row order.
				HashMap<CaseFlag, String> map = adapter.getValueMap();
				Iterator<CaseFlag> iterator = map.keySet().iterator();
				ArrayList<CaseFlag> resultList = new ArrayList<CaseFlag>();
				while (iterator.hasNext()) {
					CaseFlag flag = iterator.next();
					String valueStr = map.get(flag);
					if (!TextUtils.isEmpty(valueStr)) {
						// Text such as "12.5" becomes 12.5 on the flag. Text that is not a number,
						// such as "-" alone, throws NumberFormatException and that flag is left
						// out.
						try {
							double value = Double.parseDouble(valueStr);
							flag.setValue(value);
							resultList.add(flag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Intent data = new Intent();
				// The result uses the same "flags" key read in onCreate, so the caller can pass it
				// back in to reopen the screen with these values.
				data.putParcelableArrayListExtra("flags", resultList);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
		}
	}

	public class CaseFlagAdapter extends BaseAdapter implements TextWatcher, View.OnFocusChangeListener {
		private Context context;
		private List<CaseFlag> list;
		/**
		 * Lookups rely on CaseFlag's equals and hashCode, so preset flags from the intent match
		 * fetched items only if those methods treat them as equal.
		 */
		private HashMap<CaseFlag, String> valueMap = new HashMap<CaseFlag, String>();
		/**
		 * Flag whose EditText currently has focus, set by onFocusChange; while it is null, text
		 * changes are not recorded.
		 */
		private CaseFlag focusCaseFlag;

		public CaseFlagAdapter(Context context, List<CaseFlag> list, List<CaseFlag> valueList) {
			this.context = context;
			this.list = list;

			valueMap.clear();
			// Null flags and flags with an empty id are skipped. The rest are stored as
			// Double.toString text, so a value of 3 appears as "3.0".
			for (CaseFlag flag : valueList) {
				if (flag == null || TextUtils.isEmpty(flag.getId()))
					continue;
				valueMap.put(flag, Double.toString(flag.getValue()));
			}
		}

		public HashMap<CaseFlag, String> getValueMap() {
			return valueMap;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CaseFlag flag = (CaseFlag) getItem(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_case_flag, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);

				holder.edtValue.setOnFocusChangeListener(this);
				holder.tvUnit.setVisibility(editable ? View.GONE : View.VISIBLE);
				holder.edtValue.setEnabled(editable);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The tag is rebound on every call, so a recycled EditText reports the flag of its
			// current position when it gains focus.
			holder.edtValue.setTag(flag);

			holder.tvName.setText(flag.getName());
			holder.tvUnit.setText(flag.getUnits());
			// The watcher is detached while stored text is filled in. Otherwise setText would fire
			// afterTextChanged and write that text into the map under whichever flag has focus.
			holder.edtValue.removeTextChangedListener(this);
			if (valueMap.containsKey(flag)) {
				holder.edtValue.setText(valueMap.get(flag));
			} else {
				holder.edtValue.setText("");
			}
			holder.edtValue.addTextChangedListener(this);

			// Compares by identity: only the object recorded on focus gets focus back when rows
			// are rebound, and any other row drops focus so a recycled field does not keep it.
			if (focusCaseFlag != null && focusCaseFlag == flag) {
				if (!holder.edtValue.hasFocus()) {
					holder.edtValue.requestFocus();
				}
			} else {
				if (holder.edtValue.hasFocus()) {
					holder.edtValue.clearFocus();
				}
			}
			
			return convertView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (focusCaseFlag != null) {
				String valueStr = s.toString();
				Log.v(TAG, "edit able = " + valueStr);
				if (!TextUtils.isEmpty(valueStr)) {
					valueMap.put(focusCaseFlag, s.toString());
				} else {
					valueMap.remove(focusCaseFlag);
				}
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				focusCaseFlag = (CaseFlag) v.getTag();
			} else {
				focusCaseFlag = null;
			}
		}

		class Holder {
			TextView tvName;
			TextView tvUnit;
			EditText edtValue;
		}
	}

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_case_flag_edit;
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
