/*
 * Swaps the list built inside the pull-to-refresh wrapper for a ChartListView, so the
 * pull-to-refresh behaviour wraps a chart list; the constructors only pass their arguments to the
 * parent.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshChartListView extends PullToRefreshListView{

	public PullToRefreshChartListView(Context context) {
		super(context);
	}

	public PullToRefreshChartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshChartListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshChartListView(Context context, Mode mode,
			AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	/**
	 * Called by the parent class when it builds its inner list, so every constructor ends up with
	 * a ChartListView that receives the same attributes.
	 */
	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		ListView lv = new ChartListView(context, attrs);
		return lv;
	}
	
}
