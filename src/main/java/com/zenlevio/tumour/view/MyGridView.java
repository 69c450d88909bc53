/*
 * Passes a lifted finger that lands on no cell to the listener, and the listener's answer becomes
 * the touch result without the grid's own handling. Every other event, and every event while no
 * listener is set, goes to the superclass.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The full-height grid that also reports a tap on its empty space (no cell under the finger) to
 * its listener.
 */
public class MyGridView extends com.zenlevio.tumour.personalcenter.illnessrecords.photo.view.MyGridView {

	public interface OnTouchInvalidPositionListener {
		boolean onTouchInvalidPosition(MyGridView gridView, int position);
	}

	private OnTouchInvalidPositionListener listener;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null && ev.getAction() == MotionEvent.ACTION_UP) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == INVALID_POSITION) {
				// Here position is always INVALID_POSITION.
				return listener.onTouchInvalidPosition(this, position);
			}
		}
		return super.onTouchEvent(ev);
	}
}
