/*
 * Lets the user pick a day no earlier than today and returns it to the caller as a yyyy-MM-dd
 * string. The picker opens on the "dataToSer" extra when that parses, and otherwise on the current
 * day. Every date change rewrites data through displayDateTimeStr. The right title button sends
 * data back in the "dataChoose" extra with RESULT_OK, while the left button finishes without
 * setting a result.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataChooseActivity extends BaseActivity {
	private TitleView title;
	private DatePicker datePicker;
	/**
	 * Picked date as yyyy-MM-dd, rebuilt on each picker change; this is the value the right button
	 * returns.
	 */
	private String data;
	/**
	 * Optional yyyy-MM-dd date from the launching intent, used only to choose where the picker
	 * opens.
	 */
	private String dataToSer;
	@Override
	protected void initData() {


	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_illness_records_data_choose;
	}

	@Override
	protected void initView() {

		// No line here assigns title or datePicker, and both are first used after this call.
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int arg0) {
				DataChooseActivity.this.finish();

			}

			@Override
			public void onRightClick(int arg0) {
				if (StringUtils.isEmpty(data)) {
					ToastUtil.showMessage("请选择时间");
				} else {
					Intent intent = new Intent();
					intent.putExtra("dataChoose", data);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		Intent intent = getIntent();
		// Without this extra, dataToSer stays null and the picker opens on the current day.
		if (intent.hasExtra("dataToSer")) {
			dataToSer = intent.getStringExtra("dataToSer");
		}
		displayBirthday();

	}

	private void displayBirthday() {
		Calendar c = Calendar.getInstance();
	
		// A date that fails to parse is only logged, and c keeps the current time.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if (!TextUtils.isEmpty(dataToSer)) {
				Date birth = dateFormat.parse(dataToSer);
				c.setTime(birth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		// Days before today cannot be picked; a past "dataToSer" date opens on today.
		datePicker.setMinDate(DateUtil.getCurrentDayTime());
		datePicker.init(mYear, mMouth, mDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						displayDateTimeStr(year, monthOfYear, dayOfMonth);

					}
				});
		// Fills data from the shown date before any change, so confirming at once returns that
		// date rather than showing the empty-date toast.
		displayDateTimeStr(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	}

	/**
	 * 
	 * @param year
	 *            格式化返回的日期 格式为yyyy-MM-dd
	 * @param month
	 * @param day
	 */
	private void displayDateTimeStr(int year, int month, int day) {
		// DatePicker months run from 0, so month index 8 becomes "9" and then "09". Day 5 becomes
		// "05", and day 12 stays "12".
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
		data = new StringBuilder(String.valueOf(year)).append("-")
				.append(monthStr).append("-").append(dayStr).toString();
	}

	@Override
	protected void refreshData() {

	}

}
