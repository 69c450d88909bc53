package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget.WheelChooseDialog;

/**
 * Birthday chooser: a date no later than today; confirm hands year, month (1 to 12) and day to the
 * listener.
 */
public class ChooseAgeDialog extends WheelChooseDialog {
	private final DatePicker datePicker;
	private OnBirthListener onBirthListener;

	public ChooseAgeDialog(Context context) {
		super(context, R.layout.dialog_choose_age);
		datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
		datePicker.setMaxDate(System.currentTimeMillis());
	}

	/** month counts from 1. */
	public void setDate(int year, int month, int day) {
		datePicker.updateDate(year, month - 1, day);
	}

	public void setDialogTitle(String title) {
		((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(title);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	protected void onConfirm() {
		if (onBirthListener != null) {
			onBirthListener.onClick(String.valueOf(datePicker.getYear()), String.valueOf(datePicker.getMonth() + 1),
					String.valueOf(datePicker.getDayOfMonth()));
		}
	}

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}
}
