package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation.Fall;

/**
 * 发烧程度选择框
 * 
 */
public class FeverChooseDialogBuilder extends Dialog implements View.OnClickListener {
	private View dialogView;
	private FeverWheel feverWheel;
	private OnSaveChooseFeverLister onSaveChooseFeverLister;

	private FeverChooseDialogBuilder(Context context) {
		super(context, R.style.customDialogStyle);
		dialogView = View.inflate(context, R.layout.fever_selector_dialog_layout, null);
		setContentView(dialogView);
		feverWheel = (FeverWheel) dialogView.findViewById(R.id.feverWheel);
		dialogView.findViewById(R.id.confirm).setOnClickListener(this);
		dialogView.findViewById(R.id.cancel).setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				new Fall().start(dialogView);
			}
		});
	}

	public static FeverChooseDialogBuilder getInstance_2(Context context) {
		return new FeverChooseDialogBuilder(context);
	}

	public void setOnSaveChooseFeverLister(OnSaveChooseFeverLister onSaveChooseFeverLister) {
		this.onSaveChooseFeverLister = onSaveChooseFeverLister;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			onSaveChooseFeverLister.onSaveChooseFever(feverWheel.getArea(), feverWheel.getProvinceId());
		}
		dismiss();
	}

	/**
	 * 确定后回传选中的发烧程度
	 */
	public interface OnSaveChooseFeverLister {
		void onSaveChooseFever(String name, String id);
	}
}
