/*
 * Only the two-argument constructor is provided, so the view can be inflated from XML but not
 * built from a Context alone.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chart list of the condition records: health's ChartListView, which hands each touch on to
 * its row's chart.
 */
public class ChartListView extends com.zenlevio.tumour.health.ChartListView {

	public ChartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
