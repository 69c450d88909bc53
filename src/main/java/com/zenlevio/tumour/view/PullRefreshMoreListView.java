package com.zenlevio.tumour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * A list that reports a pull down from its top (refresh) and a scroll to its end while more pages
 * remain (next page); its footer tells that the next page is coming.
 */
public class PullRefreshMoreListView extends ListView implements AbsListView.OnScrollListener {
	private OnRefreshListener onRefreshListener;
	private OnPageNextListener onPageNextListener;
	private boolean refreshing;
	private boolean hasNextPage;
	private boolean loadingNext;
	private float downY = -1;
	private final TextView footer;

	public PullRefreshMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText(R.string.loading_more);
		footer.setPadding(0, 24, 0, 24);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnPageNextListener(OnPageNextListener onPageNextListener) {
		this.onPageNextListener = onPageNextListener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	/** The page asked for has come (or failed); hasNextPage tells whether another one remains. */
	public void onPageNextComplete(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
		loadingNext = false;
		footer.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > getResources().getDisplayMetrics().density * 60
					&& !refreshing && onRefreshListener != null) {
				refreshing = true;
				onRefreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (hasNextPage && !loadingNext && onPageNextListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingNext = true;
			onPageNextListener.onPageNext();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnPageNextListener {
		void onPageNext();
	}
}
