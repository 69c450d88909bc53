/*
 * Screen for choosing a birth date: it reads an optional "birth" string from the starting intent
 * and seeds a DatePicker from it. It keeps dateStr in step with every picker change. When the OK
 * button is pressed it returns the current dateStr as the "birth" extra with RESULT_OK. The back
 * title button finishes without setting a result.
 */
package com.zenlevio.tumour.health;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordBirthSelectActivity extends BaseActivity implements View.OnClickListener{
	private DatePicker datePicker;
	private Button btnOK;
	/**
	 * Used only to parse the incoming date; the string handed back is built by displayDateTimeStr
	 * instead.
	 */
	private final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private String dateStr;
	private TitleView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("birth")) {
			dateStr = getIntent().getStringExtra("birth");
		}
		setContentView(R.layout.activity_record_birth_select);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		btnOK = (Button) findViewById(R.id.btnOK);
		title = (TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {}
			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});
		btnOK.setOnClickListener(this);
		updateBirthday();
	}
	
	private void updateBirthday(){
		Calendar c = Calendar.getInstance(Locale.CHINA);
		try {
			if (!TextUtils.isEmpty(dateStr)) {
				Date birth = format.parse(dateStr);
				c.setTime(birth);
			}else {
				c.setTime(new Date());
				// With no stored birth date the picker opens twenty years before today.
				c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 20);
			}
		} catch (Exception e) {
			// If parsing fails, setTime is never reached and the calendar keeps today's date.
			e.printStackTrace();
		}
		int mYear = c.get(Calendar.YEAR);
		int mMouth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		// 显示默认时间
		displayDateTimeStr(mYear, mMouth, mDay);
		// dateStr was seeded just above, so OK returns the shown date even if the picker is never
		// moved; this listener then rewrites it on each change.
		datePicker.init(mYear, mMouth, mDay,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view,
							int year, int monthOfYear, int dayOfMonth) {
						displayDateTimeStr(year, monthOfYear, dayOfMonth);
					}
				});
	}
	
	private void displayDateTimeStr(int year, int month, int day) {
		// Calendar months are zero-based, hence the +1; nothing is zero-padded, so year 1990,
		// month index 2, day 5 gives "1990-3-5".
		String monthStr = String.valueOf(month + 1);
		dateStr = year + "-" + monthStr + "-"
				+ day;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			Intent data = new Intent();
			data.putExtra("birth", dateStr);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_record_birth_select;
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
