/*
 * Shows today's date, zero-padded as year-month-day, in the time field and lets the left title
 * button close the screen. The submit button is given this activity as its click listener, but
 * onClick has no case for any view, so clicks do nothing.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.view.TitleView;

import java.util.Calendar;
import java.util.Locale;

public class AppointmentHospitalForDoctorActivity extends Activity implements View.OnClickListener {

	private TitleView title;
	private Button sqSubmit;
	private TextView timeText;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_appointment_change);

		ViewAttacher.attach(this);

		initData();
	}

	private void initData() {
		sqSubmit.setOnClickListener(this);

		// The date comes from a Calendar in the China locale; its month is zero-based and is
		// turned back into 1 to 12 by displayDateTimeStr.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMouth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		displayDateTimeStr(mYear, mMouth, mDay);
		
		title.setOnTitleClickListener(
					   new TitleView.OnTitleClickListener() {
						
						@Override
						public void onRightClick(int arg0) {
						}
						
						@Override
						public void OnLeftClick(int arg0) {
						finish();
						}
					});
	}

	/**
	 * Month index 0 and day 7 in year Y give "Y-01-07"; the result is only shown and never stored.
	 */
	private void displayDateTimeStr(int year, int monthOfYear, int dayOfMonth) {
		String MouthStr = String.valueOf(monthOfYear + 1);
		if (Integer.valueOf(MouthStr) < 10) {
			MouthStr = "0" + MouthStr;
		}
		String dateTime;
		if(dayOfMonth < 10){
			dateTime = year + "-"+ MouthStr + "-"+"0"+"" + dayOfMonth;
		}else{
			dateTime = year + "-"+ MouthStr + "-"+"" + dayOfMonth;
		}
		
		timeText.setText(dateTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
