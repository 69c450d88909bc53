/*
 * Adapter for the top-up package list. Each row shows a package's amount of health beans and its
 * price, and a checkbox marks the row at itemPosition as the chosen one. setItemPosition moves
 * that mark and triggers a redraw.
 */
package com.zenlevio.tumour.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.pay.bean.TopUpBean;

import java.util.List;

public class TopUpAdapter extends BaseAdapter {

	private List<TopUpBean> topUpBeans;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Starts at 0, so the first package appears selected before the user makes any choice.
	 */
	private int itemPosition;

	public void setItemPosition(int position) {
		itemPosition = position;
		TopUpAdapter.this.notifyDataSetChanged();
	}

	public TopUpAdapter(Context context, List<TopUpBean> topUpBeans) {
		this.context = context;
		this.topUpBeans = topUpBeans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return topUpBeans != null ? topUpBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return topUpBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top_up_list_item, null);
			holder = new ViewHolder();
			holder.buyType = (TextView) convertView.findViewById(R.id.buyType);
			holder.chooRadioBtn = (CheckBox) convertView
					.findViewById(R.id.chooRadioBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopUpBean lb = topUpBeans.get(position);
		// For a bean with currencyNum 100 and price 30, the row reads "100个健康豆/30元", that is, 100
		// health beans for 30 yuan.
		holder.buyType.setText(lb.getCurrencyNum() + "个健康豆/" + lb.getPrice()
				+ "元");
		// The checkbox is reset on every bind, because recycled rows keep their old checked state.
		if (position == itemPosition) {
			holder.chooRadioBtn.setChecked(true);
		} else {
			holder.chooRadioBtn.setChecked(false);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView buyType;
		private CheckBox chooRadioBtn;
	}
}
