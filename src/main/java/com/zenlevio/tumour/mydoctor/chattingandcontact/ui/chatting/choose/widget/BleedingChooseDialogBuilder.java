/*
 * A wheel dialog for choosing a bleeding state: it finds the BleedingWheel in its layout and, on
 * confirm, passes that wheel's name and id to the listener set through setOnSaveChooseFeverLister.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.content.Context;

import com.zenlevio.tumour.R;

/**
 * 出血情况选择框
 * 
 */
public class BleedingChooseDialogBuilder extends WheelChooseDialog {
	private BleedingWheel bleedingWheel;
	private OnSaveChooseBleedingLister onSaveChooseBleedingLister;

	private BleedingChooseDialogBuilder(Context context) {
		super(context, R.layout.bleeding_selector_dialog_layout);
		bleedingWheel = (BleedingWheel) dialogView.findViewById(R.id.bleedingWheel);
	}

	public static BleedingChooseDialogBuilder getInstance_2(Context context) {
		return new BleedingChooseDialogBuilder(context);
	}

	public void setOnSaveChooseFeverLister(OnSaveChooseBleedingLister onSaveChooseBleedingLister) {
		this.onSaveChooseBleedingLister = onSaveChooseBleedingLister;
	}

	@Override
	protected void onConfirm() {
		// Runs only for the confirm button; the listener must be set before then, as it is called
		// without a null check.
		onSaveChooseBleedingLister.onSaveChooseBleeding(bleedingWheel.getArea(), bleedingWheel.getProvinceId());
	}

	/**
	 * 确定后回传选中的出血情况
	 */
	public interface OnSaveChooseBleedingLister {
		void onSaveChooseBleeding(String name, String id);
	}
}
