/*
 * Feeds a horizontal list of diagnosis session names, highlighting at most one row. bePressed
 * holds the highlighted position, and setBePressed stores it and calls notifyDataSetChanged, so
 * getView re-marks every visible row as selected or not. Each row is inflated once and then reused
 * through a ViewHolder kept in the view's tag.
 */
package com.zenlevio.tumour.diagnosisinstructions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisSession;

import java.util.List;

public class DiagnosisSessionAdapter extends BaseAdapter {
	private List<DiagnosisSession> diagnosisSessions;
	/**
	 * -1 matches no position, so no row is highlighted until setBePressed is called.
	 */
	private int bePressed = -1;
	private Context context;

	public DiagnosisSessionAdapter(Context context, List<DiagnosisSession> diagnosisSessions) {
		this.context = context;
		this.diagnosisSessions = diagnosisSessions;
	}


	public int getBePressed() {
		return bePressed;
	}

	public void setBePressed(int bePressed) {
		this.bePressed = bePressed;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return diagnosisSessions != null ? diagnosisSessions.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise the position must lie inside the list.
		return (diagnosisSessions != null && diagnosisSessions.size() > 0 ) ? diagnosisSessions.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reads the list without a null check; the list view only asks for positions below
		// getCount.
		DiagnosisSession diagnosisSession = diagnosisSessions.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diagnosis_horizontal_listview_item, null);
			holder = new ViewHolder();
			holder.diagnosis = (TextView) convertView.findViewById(R.id.diagnosis);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its cached TextView instead of looking it up again.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.diagnosis.setText(diagnosisSession.getName());
		// Both branches set the state because a recycled row may still carry it from another
		// position. For example, with bePressed 2, a view moved from row 2 to row 5 must be
		// cleared.
		if (bePressed == position) {
			holder.diagnosis.setSelected(true);
		}
		else {
			holder.diagnosis.setSelected(false);
		}
		return convertView;
	}
	class ViewHolder {
		private TextView diagnosis;
	}
}
