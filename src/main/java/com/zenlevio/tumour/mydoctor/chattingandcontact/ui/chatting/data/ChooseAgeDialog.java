/*
 * Wraps a DatePicker in a dialog: the picker counts months from 0, so setDate subtracts one and
 * onClick adds one back, and the listener gets year, month and day as strings. Subclasses pass
 * their own theme and layout, which must hold the datePicker, dialogTitle, confirm and cancel ids.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * 日期选择框: a date picker with a title, a confirm and a cancel button; confirm hands on the
 * picked year, month (1 to 12) and day.
 */
public class ChooseAgeDialog extends Dialog implements View.OnClickListener {
	protected DatePicker datePicker;
	private TextView dialogTitle;
	private OnBirthListener onBirthListener;

	public ChooseAgeDialog(Context context) {
		this(context, R.style.dialog, R.layout.dialog_choose_age);
	}

	/** The same dialog in another theme and layout that hold the same views. */
	protected ChooseAgeDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/** Presets the date, month 1 to 12. */
	public void setDate(int year, int month, int day) {
		// A month of 3 reaches the picker as 2.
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
		// Without a listener confirm only closes the dialog; cancel always just closes it.
		if (v.getId() == R.id.confirm && onBirthListener != null) {
			// The picker's month 0 is reported as "1".
			onBirthListener.onClick(String.valueOf(datePicker.getYear()),
					String.valueOf(datePicker.getMonth() + 1), String.valueOf(datePicker.getDayOfMonth()));
		}
		dismiss();
	}

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
