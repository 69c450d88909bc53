package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation.Fall;

/**
 * 出血情况选择框
 * 
 */
public class BleedingChooseDialogBuilder extends Dialog implements View.OnClickListener {
	private View dialogView;
	private BleedingWheel bleedingWheel;
	private OnSaveChooseBleedingLister onSaveChooseBleedingLister;

	private BleedingChooseDialogBuilder(Context context) {
		super(context, R.style.customDialogStyle);
		dialogView = View.inflate(context, R.layout.bleeding_selector_dialog_layout, null);
		setContentView(dialogView);
		bleedingWheel = (BleedingWheel) dialogView.findViewById(R.id.bleedingWheel);
		dialogView.findViewById(R.id.confirm).setOnClickListener(this);
		dialogView.findViewById(R.id.cancel).setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				new Fall().start(dialogView);
			}
		});
	}

	public static BleedingChooseDialogBuilder getInstance_2(Context context) {
		return new BleedingChooseDialogBuilder(context);
	}

	public void setOnSaveChooseFeverLister(OnSaveChooseBleedingLister onSaveChooseBleedingLister) {
		this.onSaveChooseBleedingLister = onSaveChooseBleedingLister;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			onSaveChooseBleedingLister.onSaveChooseBleeding(bleedingWheel.getArea(), bleedingWheel.getProvinceId());
		}
		dismiss();
	}

	/**
	 * 确定后回传选中的出血情况
	 */
	public interface OnSaveChooseBleedingLister {
		void onSaveChooseBleeding(String name, String id);
	}
}
