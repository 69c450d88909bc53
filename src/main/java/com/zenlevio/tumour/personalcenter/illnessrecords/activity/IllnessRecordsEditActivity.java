/*
 * Lets the user enter numeric values for a server-defined list of indicator items (CaseFlag) on a
 * chosen date, then save them as one record. refreshData shows today's date and fetches the item
 * definitions into CaseFlagAdapter. Picking a date asks the server for that date's record; if one
 * exists its values fill the adapter's value map and its caseId is kept, and if not both are
 * cleared. The title's right button reads the value map, keeps the entries that parse as numbers
 * and posts them. The adapter tracks which row's EditText has focus, so typed text lands in
 * valueMap under that row's CaseFlag; because row views are recycled, the map is the only store of
 * entered values.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.activity;

import android.content.Context;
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
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data.ChooseAgeDialog;
import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.IllnessRecords;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康档案界面
 */
public class IllnessRecordsEditActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Log tag used when afterTextChanged logs typed text.
	 */
	private static final String TAG = "IllnessRecordsEdit";

	private TitleView title;// 标题
	private ListView lv;// 显示栏目的ListView
	private CaseFlagAdapter adapter;
	private RelativeLayout birthRl;// 选择时间的布局
	private TextView birthText;// 选择时间的文本框

	/**
	 * Set when getCaseByDate finds a record and nulled when it does not. saveCase sends it only
	 * when non-empty.
	 */
	private String caseId; // 病历ID
	/**
	 * Seeds the date dialog in setBirth. It is updated by the user's pick and then by the server's
	 * caseDate; displayBirthday does not set it.
	 */
	private String dataChoose;// 选择的时间
	/**
	 * Only read in getView, where it sets unit visibility and whether new rows' fields are
	 * enabled.
	 */
	private boolean editable = true;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_illness_records_edit;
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
				saveCase();
			}
		});

		adapter = new CaseFlagAdapter(this);
		lv.setAdapter(adapter);

		// When a row is selected, descendants may take focus and that row's EditText is focused.
		// When nothing is selected, the list takes focus ahead of its children.
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				EditText edt = (EditText) view.findViewById(R.id.edtValue);
				edt.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				lv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		});

		birthRl.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshData() {
		// Today's date is shown first, then the item definitions are fetched; no record is loaded
		// until a date is picked.
		displayBirthday();
		loadFlagList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birthRl:
			setBirth();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置诊断日期
	 */
	public void setBirth() {
		// Calendar months are zero-based, so March comes back as 2 and is passed to the dialog as
		// 3. The completion result is parsed back to an int.
		Calendar c = DateUtil.getCalendar(dataChoose);
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		ChooseAgeDialog mChangeBirthDialog = new ChooseAgeDialog(this);
		mChangeBirthDialog.setDate(mYear,
				Integer.valueOf(StringUtils.completion((mMouth + 1))),
				Integer.valueOf(StringUtils.completion((mDay))));// 显示已选日期
		mChangeBirthDialog.show();
		mChangeBirthDialog.setDialogTitle("选择日期");

		mChangeBirthDialog
				.setBirthdayListener(new ChooseAgeDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month, String day) {
						// Builds a "year-month-day" string, shows it, stores it in dataChoose and
						// loads the record for that date.
						String dateString = new StringBuilder().append(year)
								.append("-")
								.append(StringUtils.completion(month))
								.append("-")
								.append(StringUtils.completion(day)).toString();
						birthText.setText(dateString);
						dataChoose = dateString;
						getCaseByDate(dataChoose);
					}
				});
	}

	/**
	 * 显示日期
	 * 
	 */
	private void displayBirthday() {
		// The current date is taken from a calendar in Locale.CHINA.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		String dateString = new StringBuilder().append(mYear).append("-")
				.append(StringUtils.completion(mMouth + 1)).append("-")
				.append(StringUtils.completion(mDay)).toString();
		birthText.setText(dateString);
	}

	/**
	 * 获取所有项目
	 */
	private void loadFlagList() {
		if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			APIService.getInstance().getFlagList(this, new HttpHandler() {

				@Override
				public void onEnd(String code, String message,
						JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// The item definitions under "list" are parsed with Gson into CaseFlag
					// objects. If the key is missing, the adapter is left unchanged. setList
					// replaces the rows but leaves valueMap untouched.
					JSONArray ja = resultJo.optJSONArray("list");
					if (ja != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CaseFlag>>() {
						}.getType();
						ArrayList<CaseFlag> subList = gson.fromJson(
								ja.toString(), type);
						adapter.setList(subList);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFinish() {
					hideDialog();
				}
			});
		}
	}

	/**
	 * 保存病例
	 */
	private void saveCase() {
		// Only entries whose text parses as a double are sent. Text such as "12a" throws and is
		// skipped without a message. Each kept flag object is given its parsed value before it is
		// added.
		if (NetWorkUtils.checkNetWork(true)) {
			MobclickAgent.onEvent(this, "my_record_newmarker_save");
			HashMap<CaseFlag, String> map = adapter.getValueMap();
			Iterator<CaseFlag> iterator = map.keySet().iterator();
			ArrayList<CaseFlag> resultList = new ArrayList<CaseFlag>();
			while (iterator.hasNext()) {
				CaseFlag flag = iterator.next();
				String valueStr = map.get(flag);
				if (!TextUtils.isEmpty(valueStr)) {
					try {
						double value = Double.parseDouble(valueStr);
						flag.setValue(value);
						resultList.add(flag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			IllnessRecords recordInfo = new IllnessRecords();
			// The date sent is the text shown on screen, not dataChoose.
			recordInfo.setCasedate(birthText.getText().toString());
			if (!StringUtils.isEmpty(caseId)) {
				recordInfo.setCaseId(caseId);
			}
			recordInfo.setFlagsList(resultList);
			// Hides the keyboard before the request goes out.
			hideInputMethod(this);
			reqSaveCase(recordInfo);
		}
	}

	/**
	 * 保存病例详细信息
	 * 
	 * @param recordInfo
	 */
	private void reqSaveCase(IllnessRecords recordInfo) {
		APIService.getInstance().saveRecord(this, recordInfo,
				new HttpHandler() {

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Success is judged by the "result" field, not by the response code. On
						// success RESULT_OK is returned to the caller and the screen closes;
						// anything else shows a failure toast.
						if ("success".equals(resultJo.optString("result"))) {
							ToastUtil.showMessage("保存成功");
							setResult(RESULT_OK);
							finish();
						} else {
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

	/**
	 * 根据日期获取病历信息
	 * 
	 * @param caseDate
	 *            日期
	 */
	private void getCaseByDate(String caseDate) {
		if (checkNetWork()) {
			showDialog();
			APIService.getInstance().getCaseByDate(this, "1",
					UserManager.getInstance().getSaveID(), caseDate,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							// Code "000" means a record exists for that date. Its caseId and
							// caseDate are kept, and its values, read from the "falg" array,
							// replace valueMap. Any other code clears both caseId and valueMap, so
							// a later save sends no caseId.
							if ("000".equals(code)) {
								caseId = resultJo.optString("caseId");
								dataChoose = resultJo.optString("caseDate");
								JSONArray ja = resultJo.optJSONArray("falg");
								if (ja != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<CaseFlag>>() {
									}.getType();
									ArrayList<CaseFlag> subList = gson.fromJson(
											ja.toString(), type);
									// A value appears in a row only when its CaseFlag key matches
									// that row's item under HashMap lookup, which uses CaseFlag's
									// equals and hashCode.
									adapter.setDataToMap(subList);
									adapter.notifyDataSetChanged();
								}
							} else {
								caseId = null;
								adapter.setClearToMap();
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFinish() {
							hideDialog();
						}
					});
		}
	}

	/**
	 * 项目列表适配器
	 * 
	 */
	private class CaseFlagAdapter extends BaseAdapter implements TextWatcher,
			View.OnFocusChangeListener {

		/**
		 * The item whose EditText currently has focus. afterTextChanged stores text under this key
		 * and ignores changes while it is null.
		 */
		private CaseFlag focusCaseFlag;
		private List<CaseFlag> list;
		private LayoutInflater mInflater;
		/**
		 * Typed values as strings, keyed by item. The map outlives row recycling and is what
		 * saveCase reads.
		 */
		private HashMap<CaseFlag, String> valueMap = new HashMap<CaseFlag, String>();
		private Context context;

		private CaseFlagAdapter(Context context, List<CaseFlag> list,
				List<CaseFlag> valueList) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		private CaseFlagAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public List<CaseFlag> getList() {
			return list;
		}

		public void setList(List<CaseFlag> list) {
			this.list = list;
		}

		public HashMap<CaseFlag, String> getValueMap() {
			return valueMap;
		}

		public void setClearToMap() {
			valueMap.clear();
		}

		/**
		 * Loaded values are stored as Double.toString, so 5 becomes "5.0". Null items and items
		 * with an empty id are skipped.
		 */
		public void setDataToMap(List<CaseFlag> valueList) {
			valueMap.clear();
			for (CaseFlag flag : valueList) {
				if (flag != null && !TextUtils.isEmpty(flag.getId()))
					valueMap.put(flag, Double.toString(flag.getValue()));
			}
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end of the list.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.adapter_illness_records_edit, parent, false);
				ViewAttacher.attach(convertView, holder);
				// A single adapter instance listens to every row's field. The tag set at each bind
				// tells it which item gained focus.
				holder.edtValue.setOnFocusChangeListener(this);
				holder.tvUnit
						.setVisibility(editable ? View.VISIBLE : View.GONE);
				holder.edtValue.setEnabled(editable);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			CaseFlag flag = (CaseFlag) getItem(position);
			// The tag is reset on every bind because a recycled view may now show a different
			// item.
			holder.edtValue.setTag(flag);
			holder.tvName.setText(flag.getName());
			holder.tvUnit.setText(flag.getUnits());
			// The watcher is removed while the stored value is written, so filling the field does
			// not write back into valueMap, and it is re-added afterwards.
			holder.edtValue.removeTextChangedListener(this);
			if (valueMap.containsKey(flag)) {
				holder.edtValue.setText(valueMap.get(flag));
			} else {
				holder.edtValue.setText("");
			}
			holder.edtValue.addTextChangedListener(this);

			// Focus is matched by reference. The field of the row holding focusCaseFlag regains
			// focus after rebinding, and any other recycled field drops it.
			if (focusCaseFlag != null && focusCaseFlag == flag) {
				if (!holder.edtValue.hasFocus())
					holder.edtValue.requestFocus();
			} else {
				if (holder.edtValue.hasFocus())
					holder.edtValue.clearFocus();
			}
			return convertView;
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
			// Non-empty text is stored under the focused item; for example, typing "7" stores "7".
			// Clearing a field removes its entry, so it is not saved.
			if (focusCaseFlag != null) {
				String valueStr = s.toString();
				LogUtil.v(TAG, "edit able = " + valueStr);
				if (!TextUtils.isEmpty(valueStr)) {
					valueMap.put(focusCaseFlag, s.toString());
				} else {
					valueMap.remove(focusCaseFlag);
				}
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus records the item tagged on the field, and losing focus clears it.
			if (hasFocus) {
				focusCaseFlag = (CaseFlag) v.getTag();
			} else {
				focusCaseFlag = null;
			}
		}

		private class Holder {
			private TextView tvName;
			private TextView tvUnit;
			private EditText edtValue;
		}
	}
}
