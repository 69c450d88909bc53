/*
 * hellocharts-library 1.5.8 (Apache License 2.0), compiled over the served class with the members
 * that the app's chart list calls: a touch that a list hands on to its row's chart.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

import lecho.lib.hellocharts.BuildConfig;
import lecho.lib.hellocharts.listener.DummyLineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.ChartData;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.provider.LineChartDataProvider;
import lecho.lib.hellocharts.renderer.LineChartRenderer;

/**
 * LineChart, supports cubic lines, filled lines, circle and square points. Point radius and stroke width can be
 * adjusted using LineChartData attributes.
 *
 * @author Leszek Wach
 */
public class LineChartView extends AbstractChartView implements LineChartDataProvider {
    private static final String TAG = "LineChartView";
    protected LineChartData data;
    /**
     * The listener starts as a no-op and the setter below ignores null, so callTouchListener can
     * always call it without a null check.
     */
    protected LineChartOnValueSelectListener onValueTouchListener = new DummyLineChartOnValueSelectListener();

    public LineChartView(Context context) {
        this(context, null, 0);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so a new chart always holds generated dummy data and the data
     * field is never null once construction finishes.
     */
    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChartRenderer(new LineChartRenderer(context, this, this));
        setLineChartData(LineChartData.generateDummyData());
    }

    @Override
    public LineChartData getLineChartData() {
        return data;
    }

    @Override
    public void setLineChartData(LineChartData data) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "Setting data for LineChartView");
        }

        // Null is replaced with generated dummy data rather than stored, which keeps
        // callTouchListener and both getters from ever seeing null data.
        if (null == data) {
            this.data = LineChartData.generateDummyData();
        } else {
            this.data = data;
        }

        // The base class is told about the change only after the field is replaced, so it sees the
        // new data.
        super.onChartDataChange();
    }

    @Override
    public ChartData getChartData() {
        return data;
    }

    @Override
    public void callTouchListener() {
        // The selection's first index picks the line and the second picks the point on that line;
        // for example (1, 3) reports the fourth point of the second line. Both indexes must still
        // fit the current data.
        SelectedValue selectedValue = chartRenderer.getSelectedValue();

        if (selectedValue.isSet()) {
            PointValue point = data.getLines().get(selectedValue.getFirstIndex()).getValues()
                    .get(selectedValue.getSecondIndex());
            onValueTouchListener.onValueSelected(selectedValue.getFirstIndex(), selectedValue.getSecondIndex(), point);
        } else {
            onValueTouchListener.onValueDeselected();
        }
    }

    /** A touch handed on by the list that holds the chart: the list may scroll it vertically, the chart horizontally. */
    public boolean onTouchEventHorzontical(MotionEvent event, ListView lv) {
        // A redraw is posted only when the chart is interactive and the touch handler returns true
        // for this event.
        if (isInteractive && touchHandler.handleTouchEvent(event, lv, containerScrollType)) {
            postInvalidateOnAnimation();
        }
        // The event is reported as consumed every time, even when the chart is not interactive.
        return true;
    }

    public LineChartOnValueSelectListener getOnValueTouchListener() {
        return onValueTouchListener;
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener touchListener) {
        // A null listener leaves the current one in place.
        if (null != touchListener) {
            this.onValueTouchListener = touchListener;
        }
    }
}
