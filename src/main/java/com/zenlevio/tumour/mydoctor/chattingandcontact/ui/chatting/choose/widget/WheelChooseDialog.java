/*
 * Base of the wheel chooser dialogs: the constructor inflates the given layout in
 * customDialogStyle, wires its confirm and cancel views to onClick, and plays a new Fall effect on
 * the content every time the dialog is shown.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.animation.Fall;

/**
 * A chooser dialog: its layout's wheel with a confirm and a cancel button, falling in when shown.
 */
abstract class WheelChooseDialog extends Dialog implements View.OnClickListener {
	protected final View dialogView;

	WheelChooseDialog(Context context, int layout) {
		super(context, R.style.customDialogStyle);
		dialogView = View.inflate(context, layout, null);
		setContentView(dialogView);
		// The layout must hold views with the ids confirm and cancel, or these lookups return
		// null.
		dialogView.findViewById(R.id.confirm).setOnClickListener(this);
		dialogView.findViewById(R.id.cancel).setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				new Fall().start(dialogView);
			}
		});
	}

	/**
	 * Hands the wheel's current choice to the listener.
	 */
	protected abstract void onConfirm();

	@Override
	public void onClick(View v) {
		// Confirm hands the choice on before closing; cancel, or any other view routed here, only
		// closes.
		if (v.getId() == R.id.confirm) {
			onConfirm();
		}
		dismiss();
	}
}
