/*
 * Feeds a list exactly one row. If a view was passed to the constructor, that view is returned on
 * every call; otherwise the layout is inflated and a recycled copy is reused.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of one row: a view given as it is, or a layout inflated (a recycled row is reused).
 */
public class SingleItmAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	private View view;

	public SingleItmAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public SingleItmAdapter(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public Context getContext() {
		return context;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No data object backs the row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (view != null) {
			return view;
		}
		// Only the first constructor sets layout; with the view constructor this branch is never
		// reached.
		return convertView != null ? convertView : View.inflate(context, layout, null);
	}
}
