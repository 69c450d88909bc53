/*
 * Shuts off dragging by refusing touch events while slideEnabled is false. Programmatic page
 * changes are unaffected.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (then only a selected tab turns the page).
 */
public class CCPCustomViewPager extends ViewPager {

	/**
	 * Starts out true, so the pager behaves like a plain ViewPager until it is told otherwise.
	 */
	private boolean slideEnabled = true;

	public CCPCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnabled(boolean slideEnabled) {
		this.slideEnabled = slideEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here leaves every touch to the page's children, so taps inside a page
		// still work.
		return slideEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The && skips super entirely while sliding is off, so the pager never starts a drag.
		return slideEnabled && super.onTouchEvent(ev);
	}
}
