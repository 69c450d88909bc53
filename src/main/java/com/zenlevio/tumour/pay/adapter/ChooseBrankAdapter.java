/*
 * Feeds a bank list into a list view in which at most one row is checked: the row at itemPosition.
 * Callers move that mark with setItemPosition, which redraws the visible rows. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.zenlevio.tumour.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.pay.bean.ChooseBanksBean;

import java.util.List;

public class ChooseBrankAdapter extends BaseAdapter {

	private List<ChooseBanksBean> chooseBanksBeans;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Defaults to 0, so the first bank is checked until setItemPosition is called. A value outside
	 * the list leaves no row checked.
	 */
	private int itemPosition;

	public ChooseBrankAdapter(Context context,
			List<ChooseBanksBean> chooseBanksBeans) {
		this.context = context;
		this.chooseBanksBeans = chooseBanksBeans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return chooseBanksBeans != null ? chooseBanksBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return chooseBanksBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItemPosition(int position) {
		itemPosition = position;
		ChooseBrankAdapter.this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_brank_list_item,
					null);
			holder = new ViewHolder();
			holder.brankName = (TextView) convertView
					.findViewById(R.id.brankName);
			holder.brankImage = (ImageView) convertView
					.findViewById(R.id.brankImage);
			holder.chooRadioBtn = (CheckBox) convertView
					.findViewById(R.id.chooRadioBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Checked state is set on every bind, because a recycled row keeps whatever state it had
		// for its previous position.
		if (position == itemPosition) {
			holder.chooRadioBtn.setChecked(true);
		} else {
			holder.chooRadioBtn.setChecked(false);
		}
		ChooseBanksBean bb = chooseBanksBeans.get(position);
		holder.brankName.setText(bb.getBankName());
		// getBankImage is used as a drawable resource id, so each bean must carry a valid one.
		holder.brankImage.setBackgroundDrawable(context.getResources()
				.getDrawable(bb.getBankImage()));
		return convertView;
	}

	private class ViewHolder {
		private TextView brankName;
		private ImageView brankImage;
		private CheckBox chooRadioBtn;
	}
}
