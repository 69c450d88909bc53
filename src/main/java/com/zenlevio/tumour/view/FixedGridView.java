/*
 * A grid view that fills its own measured area with a fixed number of rows. After the normal
 * layout pass, it resizes and repositions the first columns × numRow children into equal cells,
 * whatever their own size. onMeasure takes the parent's spec sizes as the grid's size. The adapter
 * is kept in a field, so getAdapter and layoutChildren both use the one passed to setAdapter.
 */
package com.zenlevio.tumour.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 能够计算高度的gridview
 */
public class FixedGridView extends GridView {
	/**
	 * The number of rows that split the height; it must be at least 1, since layoutChildren
	 * divides by it.
	 */
	private int numRow = 3;
	private ListAdapter adapter;
	public FixedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedGridView(Context context) {
		super(context);
	}
	
	/** 显示的行数 */
	public int getNumRow() {
		return numRow;
	}

	public void setNumRow(int numRow) {
		this.numRow = numRow;
	}

	@TargetApi(16)
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		ListAdapter adapter = getAdapter();
		if (adapter != null) {
			int columnNum = getNumColumns();
			// Despite its name, this holds the number of cells (columns times rows); adapter items
			// beyond it are not repositioned.
			int row = columnNum * numRow;
			int childCount = Math.min(row, adapter.getCount());
			int availableHeight = getMeasuredHeight();
			int availableWidth = getMeasuredWidth();
			int hSpace = getHorizontalSpacing();
			int vSpace = getVerticalSpacing();
			// Example: height 300, numRow 3 and vSpace 10 give rows of (300 - 20) / 3 = 93 px,
			// with extraHeight 280 % 3 = 1, so row 0 gets 94 px.
			int height = (availableHeight - (numRow - 1) * vSpace) / numRow;
			int width = (availableWidth - (columnNum - 1) * hSpace) / columnNum;
			int extraHeight = (availableHeight - vSpace * (numRow - 1)) % numRow;
			int extraWidth = (availableWidth - hSpace * (columnNum - 1)) % columnNum;
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
			View itemView;
			for (int i = 0; i < childCount; i++) {
				itemView = getChildAt(i);
				if (itemView == null) {
					itemView = adapter.getView(i, null, this);
				} else {
					itemView = adapter.getView(i, itemView, this);
				}
				int row_num = i / columnNum;
				int col_num = i % columnNum;
				int w = width;
				int h = height;
				// 前几列/行分摊除不尽的剩余像素
				if (col_num < extraWidth) {
					w = width + 1;
				}
				if (row_num < extraHeight) {
					h = height + 1;
				}
				// right and bottom carry over between iterations: each cell's left starts after
				// the previous right, and top changes only at the first column of a row, so all
				// cells in a row share it.
				if(col_num == 0) {
					left = 0;
				} else {
					left = right + hSpace;
				}
				right = left + w + 1;
				if(row_num == 0) {
					top = 0;
				} else if(col_num == 0) {
					top = bottom + vSpace + 1;
				}
				bottom = top + h;
				// EXACTLY specs force each child to the computed cell size, whatever its own
				// layout parameters say.
				int widthOfSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
				int heightOfSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
				itemView.measure(widthOfSpec, heightOfSpec);
				itemView.layout(left, top, right, bottom);
			}
		}
	}

	@Override
	public void setSelection(int position) {
		// FixedGridView doesn't support setSelection().
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the spec sizes as given, so the grid's size comes from its parent, not from its
		// content.
		setMeasuredDimension(width, height);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}
}
