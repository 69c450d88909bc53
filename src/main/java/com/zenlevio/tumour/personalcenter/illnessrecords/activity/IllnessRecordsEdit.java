/*
 * Edits one day's illness record: a list of case flags, each with a name, a unit and a numeric
 * value typed by the user. On start, the flag definitions are fetched into list. Picking a date
 * through DataChooseActivity sets the date text and fetches any case stored for that day, whose
 * values fill valueList and the adapter's value map. Typing updates that map through the adapter's
 * shared TextWatcher. The right title button turns the non-empty numeric entries into a RecordCase
 * with the shown date and, if known, caseId, and saves it; success finishes with RESULT_OK.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class IllnessRecordsEdit extends BaseActivity implements View.OnClickListener{
	private static final String TAG="IllnessRecordsEdit";
	private TitleView title;
	private RelativeLayout birthRl;
	private TextView birthText;
	private ListView lv;
	private CaseFlagAdapter adapter;
	/**
	 * Flag definitions shown as rows. The adapter holds this same list, so loadFlagList's addAll
	 * shows up after notifyDataSetChanged.
	 */
	private ArrayList<CaseFlag> list =new ArrayList<CaseFlag>();
	/**
	 * Stored values of the case loaded for the chosen date, copied into the adapter's value map by
	 * setDataToMap.
	 */
	private ArrayList<CaseFlag> valueList = new ArrayList<CaseFlag>();
	/**
	 * Read only when a row view is first inflated; nothing here changes it from true.
	 */
	private boolean  editable =true;
	/**
	 * caseId is null until getCaseByDate finds a stored case, and it is cleared again when a later
	 * lookup returns another code. dataChoose is the last picked date.
	 */
	private String tumour_type,caseId,dataChoose,caseDatebydata;
	private LoadingView ldv;
	
	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		tumour_type = getIntent().getStringExtra("tumour_type");
		loadFlagList();
		adapter= new CaseFlagAdapter(this,list,valueList);
		lv.setAdapter(adapter);
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A selected row lets its children take focus and moves focus into its edtValue.
				// With nothing selected, the list itself takes focus first.
				lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				EditText edt = (EditText)view.findViewById(R.id.edtValue);
				edt.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				lv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
			
		});
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int arg0) {
				IllnessRecordsEdit.this.finish();
				
			}

			@Override
			public void onRightClick(int arg0) {
				
				// Only entries in the value map are saved. Rows the user never typed in, and that
				// no loaded case filled, are not sent.
				HashMap<CaseFlag,String> map = adapter.getValueMap();
				Iterator<CaseFlag> iterator = map.keySet().iterator();
				ArrayList<CaseFlag> resultList = new ArrayList<CaseFlag>();
				while (iterator.hasNext()) {
					
					CaseFlag flag = iterator.next();
					String valueStr = map.get(flag);
					//不为空的flag才加入保存到list中
					if (!TextUtils.isEmpty(valueStr)) {
						
						try {
							// A value that Double.parseDouble rejects, such as "1.2.3", is logged
							// and left out of the saved list; the save still goes ahead.
							double value = Double.parseDouble(valueStr);
							flag.setValue(value);
							resultList.add(flag);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				
				RecordCase recordCase = new RecordCase();
				// The date comes from the shown text, which holds today until a date is picked.
				recordCase.setCasedate(birthText.getText().toString());
				// A caseId exists only after a lookup found a stored case; otherwise the record is
				// sent with no id.
				if (!StringUtils.isEmpty(caseId)) {
					recordCase.setId(caseId);
				}
				recordCase.setFlagsList(resultList);
				hideInputMethod(IllnessRecordsEdit.this);
				saveCase(recordCase);
				
			}
		});
		birthRl.setOnClickListener(this);

		displayBirthday();
	}
	
	@Override
	protected void initView() {

	}
	@Override
	protected int getLayoutID() {
		return R.layout.activity_illness_records_edit;
	}

	@Override
	protected void refreshData() {

	}
	private void displayBirthday() {
		// Sets the shown date to today. No stored case is fetched for it, so caseId stays null
		// until a date is picked.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		displayDateTimeStr(mYear, mMouth, mDay);
	}

	/**
	 * 
	 * @param year
	 *            格式化返回的日期 格式为yyyy-MM-dd
	 * @param month
	 * @param day
	 */
	private void displayDateTimeStr(int year, int month, int day) {
		// Same padding as the pickers: month index 2 becomes "03", day 9 becomes "09", and
		// two-digit values are kept.
		String monthStr = String.valueOf(month + 1);
		if (Integer.valueOf(monthStr) < 10) {
			monthStr = "0" + monthStr;
		} else {
			monthStr = new StringBuilder(String.valueOf(monthStr)).toString();
		}
		String dayStr;
		if (day < 10) {
			dayStr = "0" + day;
		} else {
			dayStr = new StringBuilder(String.valueOf(day)).toString();
		}
		birthText.setText(new StringBuilder(String.valueOf(year)).append("-")
				.append(monthStr).append("-").append(dayStr).toString());
	}
	private void saveCase(RecordCase recordCase){
		
		APIService.getInstance().saveCase(this,recordCase, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Success is read from the body's "result" field, not from code. Any other value
				// shows the failure toast, and the screen stays open.
				if ("success".equals(resultJo.optString("result"))) {
					ToastUtil.showMessage("保存成功");
					// RESULT_OK makes IllnessRecordsActivity reload its fragment's flag list.
					setResult(RESULT_OK);
					finish();
				}else {
					ToastUtil.showMessage("保存失败");
				}
				
			}

			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage("保存失败");

			}
			
			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				ToastUtil.showMessage("保存失败");

			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birthRl:
			// This is the DataChooseActivity in this package, which starts on today with no
			// minimum date. Its reply arrives in onActivityResult under request code 0.
			Intent intent = new Intent(this, DataChooseActivity.class);
			startActivityForResult(intent, 0);
			break;
			
		default:
			break;
		}
		
	}
	private void loadFlagList(){
		ldv.switchToLoading();
		APIService.getInstance().getFlagList(this, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				
				// Decoded flags are appended to the existing rows, not put in their place. A
				// missing "list" array leaves the rows unchanged.
				JSONArray ja = resultJo.optJSONArray("list");
				if (ja != null) {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<CaseFlag>>() {
					}.getType();
					ArrayList<CaseFlag> subList = gson.fromJson(ja.toString(),
							type);
					list.addAll(subList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				// Restores the content view whatever the outcome of the request.
				ldv.switchToContent();
			}
			
		});
	}
	
	public void getCaseByDate(String caseDate){
		
			// With no network, nothing is fetched, and the earlier values and caseId stay as they
			// were.
			if (checkNetWork()) {
				ldv.switchToLoading();
				APIService.getInstance().getCaseByDate(this, "1", UserManager.getInstance().getSaveID(), caseDate, new HttpHandler() {
					
					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						if("000".equals(code)){
							caseId = resultJo.optString("caseId");
							dataChoose = resultJo.optString("caseDate");
							// Stored values come under the "falg" key. When that array is missing,
							// caseId and dataChoose are still updated, but the earlier values
							// stay.
							JSONArray ja = resultJo.optJSONArray("falg");
							if (ja != null) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<CaseFlag>>() {
								}.getType();
								ArrayList<CaseFlag> subList = gson.fromJson(ja.toString(), type);
								valueList.clear();
								valueList.addAll(subList);
								// Rebuilding the map discards anything typed before the date
								// changed.
								adapter.setDataToMap(valueList);
								adapter.notifyDataSetChanged();
							}
						}else {
							// With any other code, earlier values and caseId are cleared, and
							// dataChoose keeps the picked date.
							caseId = null;
							valueList.clear();
							adapter.setDataToMap(valueList);
							adapter.notifyDataSetChanged();
						}
						
					}

					@Override
					public void onFinish() {
						ldv.switchToContent();
					}
					
				});
			}
	
	}
	@Override
	protected void 	onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK && data != null) {
				if (data.hasExtra("dataChoose")) {
					// The new date is shown at once, before the lookup for that day returns.
					dataChoose = data.getExtras().getString("dataChoose");
					birthText.setText(dataChoose);
					getCaseByDate(dataChoose);
				}
				
			}

			break;
		}
	}
	
	public  class CaseFlagAdapter extends BaseAdapter implements TextWatcher, View.OnFocusChangeListener{
		private Context context;
		private List<CaseFlag> list ;
		/**
		 * Entered text per flag, keyed by CaseFlag. List rows find values loaded from valueList
		 * only through CaseFlag's equals and hashCode, since the two lists hold separately decoded
		 * objects.
		 */
		private HashMap<CaseFlag,String> valueMap = new HashMap<CaseFlag, String>();
		private CaseFlag focusCaseFlag;//当前获取焦点的控件对象
		
		public CaseFlagAdapter(Context context,List<CaseFlag> list,List<CaseFlag> valueList)
		{
			this.context = context;
			// Holds the caller's list by reference, so rows appended there appear after
			// notifyDataSetChanged.
			this.list = list;
			
		}
		
		public HashMap<CaseFlag, String> getValueMap() {
			return valueMap;
		}
		
		public void setDataToMap(List<CaseFlag> valueList){
			valueMap.clear();
			for (CaseFlag caseFlag : valueList) {
				// Entries with no flag id are skipped. Values are stored as Double.toString text,
				// so 5 shows as "5.0".
				if (caseFlag  == null || TextUtils.isEmpty(caseFlag.getId())) {
					continue;
				}
				valueMap.put(caseFlag, Double.toString(caseFlag.getValue()));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// One watcher serves every row, so the text is filed under whichever flag has focus,
			// and ignored when none does. Clearing a field drops its entry, so that flag is not
			// saved.
			if (focusCaseFlag != null) {
				String valueStr = s.toString();
				if (!TextUtils.isEmpty(valueStr)) {
					valueMap.put(focusCaseFlag, s.toString());
				}else {
					valueMap.remove(focusCaseFlag);
				}
				
			}
			
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Each edtValue carries its row's CaseFlag as a tag, set in getView.
				focusCaseFlag = (CaseFlag) v.getTag();
			} else {
				focusCaseFlag = null;
			}
			
		}

		@Override
		public int getCount() {
			return list == null ? 0: list.size();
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
			Holder holder = null;
			CaseFlag flag = (CaseFlag) getItem(position);
			// Listeners and the editable setting are attached only when a row is inflated;
			// recycled rows keep them.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_case_flag, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
				holder.edtValue.setOnFocusChangeListener(this);
				holder.tvUnit.setVisibility(editable ? View.VISIBLE :View.GONE);
				holder.edtValue.setEnabled(editable);
			}else {
				holder = (Holder)convertView.getTag();
			}
			// The tag is reset on every bind because a recycled EditText may have shown another
			// flag.
			holder.edtValue.setTag(flag);
			holder.tvName.setText(flag.getName());
			holder.tvUnit.setText(flag.getUnits());
			// The watcher is removed while setText runs, so filling a row from the map is not
			// written back into the map under the focused flag.
			holder.edtValue.removeTextChangedListener(this);
			if (valueMap.containsKey(flag) ) {
				holder.edtValue.setText(valueMap.get(flag));
			}else {
				holder.edtValue.setText("");
			}
			holder.edtValue.addTextChangedListener(this);
			
			// Recycled views can carry focus to another row while scrolling. Focus is put back
			// only on the row showing the focused flag and cleared from any other.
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
		
		/**
		 * Row views bound in getView; no line here assigns them.
		 */
		class Holder {

			TextView tvName;

			EditText edtValue;

			TextView tvUnit;
		}
	}
}
