/*
 * Adds pull-to-refresh to the list. onTouchEvent records where a touch began while the list was at
 * its top, and on lift a long enough downward move shows the header text and calls the listener
 * once. isRefreshing keeps further pulls from firing until the owner calls onRefreshComplete,
 * which hides the text again.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * A LoadMoreListView that also reports a pull down from its first row: a header line shows while
 * the list refreshes, until onRefreshComplete.
 */
public class PullRefreshMoreListView extends LoadMoreListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView refreshText;
	private boolean isRefreshing;
	/** Where a touch that began at the top went down, or -1. */
	private float downY = -1;

	public PullRefreshMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header holds the text in a container, so a hidden text leaves no empty row.
		LinearLayout header = new LinearLayout(context);
		refreshText = new TextView(context);
		refreshText.setText(R.string.pull_refreshing);
		refreshText.setGravity(Gravity.CENTER);
		// 12 dp in pixels: with density 2 this is 24 px above and below the text.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		refreshText.setPadding(0, pad, 0, pad);
		refreshText.setVisibility(View.GONE);
		header.addView(refreshText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added with isSelectable false, so the header row cannot be clicked or selected as an
		// item.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		refreshText.setVisibility(View.GONE);
	}

	public void removeFooterLine() {
		setFooterDividersEnabled(false);
	}

	/** A finger that goes down at the top and is lifted a fifth of the list's height lower refreshes. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Row 0 is the header, of no height while hidden, so row 1 at the top is the top too.
			boolean atTop = getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= getListPaddingTop();
			downY = atTop ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// getHeight() / 5 is integer division, so a 1000 px list needs the finger to end more
			// than 200 px below where it went down.
			if (downY >= 0 && event.getY() - downY > getHeight() / 5 && !isRefreshing && mOnRefreshListener != null) {
				isRefreshing = true;
				refreshText.setVisibility(View.VISIBLE);
				mOnRefreshListener.onRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
