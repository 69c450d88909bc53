/*
 * A ListView that takes every touch itself. It hands each event to the FlagChartAdapter, shifted
 * into the coordinates of the row first touched, then runs normal list handling. ACTION_UP or
 * ACTION_CANCEL forwards the last event and stops tracking the row.
 */
package com.zenlevio.tumour.health;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ChartListView extends ListView {
	private static final String TAG = "ChartListView";
	private FlagChartAdapter adapter;
	private View currentView;

	public ChartListView(Context context) {
		super(context);
	}

	public ChartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Only a FlagChartAdapter can be set; any other adapter makes this cast throw
		// ClassCastException.
		this.adapter = (FlagChartAdapter) adapter;
	}

	@TargetApi(19)
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.v(TAG, "--------------------");
		Log.v(TAG, String.format("action=%s x=%f y=%f", MotionEvent.actionToString(ev.getAction()), ev.getX(), ev.getY()));
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// pointToPosition gives INVALID_POSITION (-1) when the touch misses every row, and
				// then no row is tracked.
				int motionPosition = pointToPosition((int) x, (int) y);
				if (motionPosition >= 0) {
					currentView = getChildAt(motionPosition - getFirstVisiblePosition());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (currentView != null) {
					// Example: a touch at y=300 over a row whose top is 250 reaches the adapter as
					// y=50.
					ev.offsetLocation(0, 0 - currentView.getTop());
					adapter.onTouchHorzontical(ev, currentView, this);
				}
				currentView = null;
				break;
		}
		// Forward the event to the touched row in row-local coordinates
		if (currentView != null) {
			ev.offsetLocation(0, 0 - currentView.getTop());
			adapter.onTouchHorzontical(ev, currentView, this);
		}
		
		// Undoes the shift: with y=300 and the event at y=50, offsetting by 250 restores list
		// coordinates before the ListView's own handling.
		ev.offsetLocation(0, y - ev.getY());
		Log.v(TAG, String.format("action=%s x=%f y=%f", MotionEvent.actionToString(ev.getAction()), ev.getX(), ev.getY()));
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true keeps every gesture from reaching child views directly, so rows see only
		// what the adapter is handed.
		super.onInterceptTouchEvent(ev);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
