/*
 * Pull-to-refresh list whose inner scrolling view is a ChartListView; all four constructors pass
 * straight to the library base, which calls createListView when it builds the refreshable view.
 */
package com.zenlevio.tumour.health;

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

	public PullToRefreshChartListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}
	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		ListView lv;
		// Both arguments are passed on, so list settings declared in XML reach the ChartListView.
		lv = new ChartListView(context, attrs);
		return lv;
	}
}
