/*
 * Collects values with add, then parseData sorts them and rebuilds every chart list and viewport
 * from scratch. The getters hand out the live lists and viewports, so their contents change
 * whenever parseData runs again. Call parseData after the last add and before drawing.
 */
package com.zenlevio.tumour.health;

import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * One marker's values over the dates, as a chart row draws them: a point per date in date order
 * (x = its index), the dates as axis labels, the whole range and the part of it shown (the latest
 * VISIBLE dates), and the highlighted point.
 */
public class CaseFlagDataSet {
	private static final int VISIBLE = 5;
	private CaseFlag flag;
	private final List<CaseFlagData> data = new ArrayList<CaseFlagData>();
	private final List<PointValue> chartList = new ArrayList<PointValue>();
	private final List<AxisValue> axisValues = new ArrayList<AxisValue>();
	private final Viewport maxViewport = new Viewport();
	private final Viewport currentViewport = new Viewport();
	private PointValue highLightValue;

	public CaseFlag getFlag() {
		return flag;
	}

	public void setFlag(CaseFlag flag) {
		this.flag = flag;
	}

	public void add(CaseFlagData d) {
		data.add(d);
	}

	/** Builds the points, labels and viewports from the values added so far. */
	public void parseData() {
		Collections.sort(data, new Comparator<CaseFlagData>() {
			@Override
			public int compare(CaseFlagData a, CaseFlagData b) {
				return a.date.compareTo(b.date);
			}
		});
		chartList.clear();
		axisValues.clear();
		SimpleDateFormat label = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
		// Starting at the extremes lets the first value replace both.
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int i = 0; i < data.size(); i++) {
			float y = (float) data.get(i).value;
			chartList.add(new PointValue(i, y));
			axisValues.add(new AxisValue(i).setLabel(label.format(data.get(i).date)));
			min = Math.min(min, y);
			max = Math.max(max, y);
		}
		// Pads the y range by 30% of its spread, at least 1. Values 10 and 20 give a margin of 3,
		// so the range is 7 to 23; a single value of 5 gives 4 to 6.
		float margin = Math.max((max - min) * 0.3f, 1);
		// Half a step on either side of the first and last index keeps the end points from being
		// clipped. Viewport takes left, top, right, bottom, so top is the larger value.
		maxViewport.set(-0.5f, max + margin, data.size() - 0.5f, min - margin);
		// Shows the last VISIBLE points. With 8 values, left is 2.5 and right is 7.5, covering
		// indices 3 to 7. With fewer values than VISIBLE, all of them show from -0.5.
		currentViewport.set(Math.max(-0.5f, data.size() - VISIBLE - 0.5f), maxViewport.top, maxViewport.right,
				maxViewport.bottom);
		// An earlier highlight points at the old points, so it is cleared.
		highLightValue = null;
	}

	public List<PointValue> getChartList() {
		return chartList;
	}

	public List<AxisValue> getAxisValues() {
		return axisValues;
	}

	public PointValue getHighLightValue() {
		return highLightValue;
	}

	public void setHighLightValue(PointValue highLightValue) {
		this.highLightValue = highLightValue;
	}

	public Viewport getCurrentViewPort() {
		return currentViewport;
	}

	public Viewport getMaxViewport() {
		return maxViewport;
	}

	/** The shown part's width centred on the point at index, kept inside the whole range. */
	public Viewport getViewPortOfIndexCenter(int index, PointValue value) {
		float width = currentViewport.width();
		// Kept inside the whole range. With 8 values and width 5, index 1 gives left -0.5, and
		// index 7 gives left 2.5 rather than 4.5.
		float left = Math.max(maxViewport.left, Math.min(index - width / 2, maxViewport.right - width));
		return new Viewport(left, currentViewport.top, left + width, currentViewport.bottom);
	}
}
