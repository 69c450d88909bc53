/*
 * Feeds a grid of cancer names. The list given to setDate is read by getCount and getView, and
 * each row is the inflated layout cast to a TextView. A cell is marked when its name equals the
 * string passed to setSelectedItem. setSelectedItem does not redraw, so a caller that changes the
 * selection must call notifyDataSetChanged itself.
 */
package com.zenlevio.tumour.diagnosisinstructions.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;

import java.util.List;

/**
 * The cancer picker's grid: one cell a cancer, the selected one (by name) marked.
 */
public class CategoriesSelectAdapter extends BaseAdapter {

	private Context context;
	private Fragment fragment;
	private List<Cancer> categories;
	private int type;
	private String selectedItem;

	public CategoriesSelectAdapter(Context context) {
		this.context = context;
	}

	public CategoriesSelectAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	/** Shows this list itself, so a caller that refills it in place only needs notifyDataSetChanged. */
	public void setDate(List<Cancer> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public void setDate(List<Cancer> categories, int type) {
		this.type = type;
		setDate(categories);
	}

	public List<Cancer> getCategories() {
		return categories;
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {
		// A null list, as before the first setDate, shows an empty grid instead of failing.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.li_cancer_category, parent, false);
		}
		// The layout's root must itself be a TextView, or this cast fails.
		TextView tvName = (TextView) convertView;
		String name = categories.get(position).getName();
		tvName.setText(name);
		// Names are compared with equals, so a null name is never marked and a null selection
		// marks nothing.
		tvName.setSelected(name != null && name.equals(selectedItem));
		return convertView;
	}
}
