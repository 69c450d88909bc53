/*
 * Lets the user pick a day, starting on today, and returns it as a yyyy-MM-dd string in the
 * "dataChoose" extra with RESULT_OK. All setup runs in initData: the title buttons are wired,
 * today's date is written to data, and the picker is started on it. Each later change rewrites
 * data. Unlike the hospital-arrange picker, no minimum date is set and no starting date is read
 * from the intent.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.activity;

import android.content.Intent;
import android.widget.DatePicker;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.Calendar;

public class DataChooseActivity extends BaseActivity {
	private TitleView title;
	private DatePicker datePicker;
	private String data;
	@Override
	protected void initData() {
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
		displayBirthday();

	}

	@Override
	protected void initView() {

	}
	@Override
	protected int getLayoutID() {
		return R.layout.activity_illness_records_data_choose;
	}

	@Override
	protected void refreshData() {

	}
	private void displayBirthday() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		// Filling data before init means confirming without touching the picker returns today
		// rather than showing the empty-date toast.
		displayDateTimeStr(mYear, mMouth, mDay);
		datePicker.init(mYear, mMouth, mDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						displayDateTimeStr(year, monthOfYear, dayOfMonth);

					}
				});
	}

	/**
	 * 
	 * @param year
	 *            格式化返回的日期 格式为yyyy-MM-dd
	 * @param month
	 * @param day
	 */
	private void displayDateTimeStr(int year, int month, int day) {
		// Month is 0-based in Calendar and DatePicker, so index 0 becomes "01" and index 11
		// becomes "12". Days below 10 gain a leading zero the same way.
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


}
