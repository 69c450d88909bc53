/*
 * Binds transaction records to list rows showing the pay name, the currency amount and a tip line.
 * The list is held by reference, so the owning screen can add or clear items and then call
 * notifyDataSetChanged without passing in a new list.
 */
package com.zenlevio.tumour.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.pay.bean.TransactionHistoryBean;

import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {

	private List<TransactionHistoryBean> historyBeans;
	private LayoutInflater inflater;
	private Context context;

	public TransactionHistoryAdapter(Context context,
			List<TransactionHistoryBean> historyBeans) {
		this.context = context;
		this.historyBeans = historyBeans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return historyBeans != null ? historyBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return historyBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.transaction_history_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.goldCoins = (TextView) convertView
					.findViewById(R.id.goldCoins);
			holder.goldCoinstips = (TextView) convertView
					.findViewById(R.id.goldCoinstips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TransactionHistoryBean tb = historyBeans.get(position);
		int payType = tb.getPayType();
		String tips;
		// Pay type 1 shows the validity range as "有效期: <start>至<end>", meaning valid from start to
		// end. Every other type shows only the creation date.
		if (1 == payType) {
			tips = "有效期: " + tb.getStartTime() + "至"
					+ tb.getEndTime();
		} else {
			tips = tb.getCreateDate();
		}
		// Appending an empty string turns the int into text, so 50 shows as "50". Passing the int
		// alone would make setText treat it as a string resource id.
		holder.goldCoins.setText(tb.getCurrency() + "");
		holder.goldCoinstips.setText(tips);
		holder.name.setText(tb.getPayName());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView goldCoins;
		private TextView goldCoinstips;
	}
}
