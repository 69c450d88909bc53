/*
 * A wheel dialog for choosing a fever degree: it finds the FeverWheel in its layout and, on
 * confirm, passes that wheel's name and id to the listener set through setOnSaveChooseFeverLister.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.content.Context;

import com.zenlevio.tumour.R;

/**
 * 发烧程度选择框
 * 
 */
public class FeverChooseDialogBuilder extends WheelChooseDialog {
	private FeverWheel feverWheel;
	private OnSaveChooseFeverLister onSaveChooseFeverLister;

	private FeverChooseDialogBuilder(Context context) {
		super(context, R.layout.fever_selector_dialog_layout);
		feverWheel = (FeverWheel) dialogView.findViewById(R.id.feverWheel);
	}

	public static FeverChooseDialogBuilder getInstance_2(Context context) {
		return new FeverChooseDialogBuilder(context);
	}

	public void setOnSaveChooseFeverLister(OnSaveChooseFeverLister onSaveChooseFeverLister) {
		this.onSaveChooseFeverLister = onSaveChooseFeverLister;
	}

	@Override
	protected void onConfirm() {
		// Runs only for the confirm button; the listener must be set first, as it is called
		// without a null check.
		onSaveChooseFeverLister.onSaveChooseFever(feverWheel.getArea(), feverWheel.getProvinceId());
	}

	/**
	 * 确定后回传选中的发烧程度
	 */
	public interface OnSaveChooseFeverLister {
		void onSaveChooseFever(String name, String id);
	}
}
