/*
 * Single-choice dialog built from an inflated view instead of a layout id. A tap anywhere on that
 * view reports item 0 to the registered listener and closes the dialog.
 */
package com.zenlevio.tumour.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class CusListDialog extends BaseCustomDialog {

	public CusListDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResID() {
		return 0;
	}

	private View view;

	@Override
	protected View getLayoutView() {
		// Kept in the field so initView, which the base constructor calls next, can search it.
		view = LayoutInflater.from(mContext).inflate(R.layout.slt_cnt_type_dialog, null);
		return view;
	}

	@Override
	protected void setAttribute() {

	}

	@Override
	protected void initView() {
		msgText = (TextView) view.findViewById(R.id.del_contact);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it may be set after the dialog is showing;
				// without one the tap still dismisses.
				if (listener != null) {
					listener.onItemClick(0);
				}
				dismiss();
			}
		});
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	private ItemClickListener listener;

	public static interface ItemClickListener {
		public void onItemClick(int pos);
	}
}
