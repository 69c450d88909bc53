/*
 * The date dialog in another style and layout; its four-argument setDate may set a minimum before
 * presetting the date.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.data;

import android.content.Context;

import com.zenlevio.tumour.R;

/**
 * 预约时间选择框: the date dialog in the arrangements' theme and layout, which can keep days
 * before today from being picked; confirm hands on the picked year, month (1 to 12) and day.
 */
public class ChooseArrangemntDateDialog extends ChooseAgeDialog {

	public ChooseArrangemntDateDialog(Context context) {
		super(context, R.style.customDialogStyle, R.layout.dialog_choose_arrangement_date);
	}

	/**
	 * Presets the date (month 1 to 12); past false keeps days before today from being picked.
	 */
	public void setDate(int year, int month, int day, boolean past) {
		if (!past) {
			// The minimum is now less one second, set before the preset date so that date meets
			// the limit already in place.
			datePicker.setMinDate(System.currentTimeMillis() - 1000);
		}
		setDate(year, month, day);
	}
}
