/*
 * startDrag and stopDrag, the OnMovingListener methods, set and clear a single flag that switches
 * off the pager's touch interception.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The image viewers' pager (ImageViewActivity): swipes between pictures, except while a zoomed
 * picture (MatrixImageView) is being dragged.
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingListener {

	private boolean childDragging;

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startDrag() {
		childDragging = true;
	}

	@Override
	public void stopDrag() {
		childDragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the flag is set, super is not asked and every event goes on to the child. After
		// stopDrag, normal swipe detection resumes.
		return !childDragging && super.onInterceptTouchEvent(ev);
	}
}
