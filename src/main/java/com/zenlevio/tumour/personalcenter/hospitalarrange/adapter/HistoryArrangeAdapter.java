/*
 * Fills one row for each past arrangement in the list it was given. The adapter keeps that same
 * list, so changes to it show after notifyDataSetChanged.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.HospitalArrangeBean;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.List;

/**
 * 往期记录适配器: each past arrangement's day and period, its state and its remark.
 */
public class HistoryArrangeAdapter extends BaseAdapter {
	private Context mContext;
	private List<HospitalArrangeBean> arranges;

	public HistoryArrangeAdapter(Context mContext, List<HospitalArrangeBean> arranges) {
		this.mContext = mContext;
		this.arranges = arranges;
	}

	@Override
	public int getCount() {
		return arranges.size();
	}

	@Override
	public Object getItem(int position) {
		return arranges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused. The ViewHolder kept in the tag saves looking up
		// the three TextViews again.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_history_arrange, null);
			holder = new ViewHolder();
			ViewAttacher.attach(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HospitalArrangeBean arrange = arranges.get(position);
		holder.arrangeDate.setText(arrange.getDate() + " " + arrange.getPeriodTime());
		String[] states = mContext.getResources().getStringArray(R.array.arrange_states);
		int state = arrange.getStateId();
		// stateId counts from 1 into arrange_states, so 1 gives the first entry. 0, a negative id
		// or one past the array's end gives empty text, which also clears text left on a reused
		// row.
		holder.arrangeState.setText(state > 0 && state <= states.length ? states[state - 1] : "");
		holder.arrangeContent.setText(arrange.getContent());
		return convertView;
	}

	private static class ViewHolder {
		TextView arrangeDate;
		TextView arrangeState;
		TextView arrangeContent;
	}
}
