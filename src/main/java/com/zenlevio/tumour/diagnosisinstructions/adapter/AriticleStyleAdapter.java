/*
 * Renders each word through ArrayAdapter's own row inflation and adds only the selected state, so
 * the layout's selector decides how the marked cell looks.
 */
package com.zenlevio.tumour.diagnosisinstructions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenlevio.tumour.R;

import java.util.List;

/**
 * The older diagnosis search's history grid: one cell a search word, the selected one (by
 * position, -1 none) marked. The caller hands the number of columns the grid shows.
 */
public class AriticleStyleAdapter extends ArrayAdapter<String> {

	private int selectedItem = -1;

	public AriticleStyleAdapter(Context context, List<String> words, int columns) {
		super(context, R.layout.gv_search_history, words);
	}

	/**
	 * Redraws the grid at once, and a position that is not in the list marks nothing.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Set on every call, because a recycled view would otherwise keep an earlier cell's mark.
		v.setSelected(position == selectedItem);
		return v;
	}
}
