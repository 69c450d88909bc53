package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation.Fall;

/**
 * 疼痛程度选择框
 * 
 */
public class PainChooseDialogBuilder extends Dialog implements View.OnClickListener {
	private View dialogView;
	private PainWheel painWheel;
	private OnSaveChoosePainLister onSaveChoosePainLister;

	private PainChooseDialogBuilder(Context context) {
		super(context, R.style.customDialogStyle);
		dialogView = View.inflate(context, R.layout.pain_selector_dialog_layout, null);
		setContentView(dialogView);
		painWheel = (PainWheel) dialogView.findViewById(R.id.painWheel);
		dialogView.findViewById(R.id.confirm).setOnClickListener(this);
		dialogView.findViewById(R.id.cancel).setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				new Fall().start(dialogView);
			}
		});
	}

	public static PainChooseDialogBuilder getInstance_2(Context context) {
		return new PainChooseDialogBuilder(context);
	}

	public void setOnSaveChoosePainLister(OnSaveChoosePainLister onSaveChoosePainLister) {
		this.onSaveChoosePainLister = onSaveChoosePainLister;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			onSaveChoosePainLister.onSaveChoosePain(painWheel.getArea(), painWheel.getProvinceId());
		}
		dismiss();
	}

	/**
	 * 确定后回传选中的疼痛程度
	 */
	public interface OnSaveChoosePainLister {
		void onSaveChoosePain(String name, String id);
	}
}
