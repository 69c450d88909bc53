/*
 * Only onMeasure differs from GridView: the width spec is passed through unchanged and the height
 * spec is replaced.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, so that inside a scroll view it shows every row instead of
 * scrolling on its own.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the largest height a spec can carry, taken at most: the grid measures all its rows
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps the mode in the two high bits. Shifting MAX_VALUE right by two keeps
		// the size within the remaining bits, so the grid adds up the heights of all its rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
