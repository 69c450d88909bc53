/*
 * A wheel dialog for choosing a pain degree: it finds the PainWheel in its layout and, on confirm,
 * passes that wheel's name and id to the listener set through setOnSaveChoosePainLister.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.content.Context;

import com.zenlevio.tumour.R;

/**
 * 疼痛程度选择框
 * 
 */
public class PainChooseDialogBuilder extends WheelChooseDialog {
	private PainWheel painWheel;
	private OnSaveChoosePainLister onSaveChoosePainLister;

	private PainChooseDialogBuilder(Context context) {
		super(context, R.layout.pain_selector_dialog_layout);
		painWheel = (PainWheel) dialogView.findViewById(R.id.painWheel);
	}

	public static PainChooseDialogBuilder getInstance_2(Context context) {
		return new PainChooseDialogBuilder(context);
	}

	public void setOnSaveChoosePainLister(OnSaveChoosePainLister onSaveChoosePainLister) {
		this.onSaveChoosePainLister = onSaveChoosePainLister;
	}

	@Override
	protected void onConfirm() {
		// Runs only for the confirm button; the listener must be set first, as it is called
		// without a null check.
		onSaveChoosePainLister.onSaveChoosePain(painWheel.getArea(), painWheel.getProvinceId());
	}

	/**
	 * 确定后回传选中的疼痛程度
	 */
	public interface OnSaveChoosePainLister {
		void onSaveChoosePain(String name, String id);
	}
}
