package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * 预约时间选择框: a date picker with a title, a confirm and a cancel button.
 */
public class ChooseArrangemntDateDialog extends Dialog implements View.OnClickListener {
	private DatePicker datePicker;
	private TextView dialogTitle;
	private OnBirthListener onBirthListener;

	public ChooseArrangemntDateDialog(Context context) {
		super(context, R.style.customDialogStyle);
		setContentView(R.layout.dialog_choose_arrangement_date);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Presets the date (month 1 to 12); past false keeps days before today from being picked.
	 */
	public void setDate(int year, int month, int day, boolean past) {
		if (!past) {
			datePicker.setMinDate(System.currentTimeMillis() - 1000);
		}
		datePicker.updateDate(year, month - 1, day);
	}

	public void setDialogTitle(String title) {
		dialogTitle.setText(title);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm && onBirthListener != null) {
			onBirthListener.onClick(String.valueOf(datePicker.getYear()),
					String.valueOf(datePicker.getMonth() + 1), String.valueOf(datePicker.getDayOfMonth()));
		}
		dismiss();
	}

	/**
	 * 确定后回传选中的年、月(1 to 12)、日
	 */
	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
