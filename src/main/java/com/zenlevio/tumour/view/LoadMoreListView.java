/*
 * A ListView that adds a non-selectable loading footer and asks a listener for the next page when
 * the user lifts a finger after dragging up at the end of the list. The view registers itself as
 * its own scroll listener and forwards calls to any listener set through setOnScrollListener. A
 * trigger sets isPageNexting and shows the progress bar. No further page is asked for until the
 * caller reports completion through onPageNextComplete, and isLoadMoreVisible, rewritten by the
 * visibility setters, also gates triggering.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "LoadMoreListView";

	public interface OnPageNextListener {
		public void onPageNext();
	}

	/**
	 * True from a trigger until onPageNextComplete, which blocks repeated requests.
	 */
	private boolean isPageNexting = false;

	private ProgressBar mProgressBar;
	private LinearLayout mPageNextView;
	private TextView loadText;
	private LinearLayout mFooterView;
	private LinearLayout pageNextLoadingLayout;

	private int mLastMotionY;
	/**
	 * Child count of the loading view right after inflation, used to tell children added later
	 * from its own.
	 */
	private int pageNextInitChildCount;

	private boolean isLoadMoreVisible = true;

	// 监听器
	private OnPageNextListener mOnPageNextListener;
	private OnScrollListener mOnScrollListener;

	public LoadMoreListView(Context context) {
		super(context);
		initialize(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing this view as the list's listener;
		// addFooterView registers this view with the superclass.
		mOnScrollListener = l;
	}

	/**
	 * 设置到最后一条的监听器
	 * 
	 * @param onPageNextListener
	 */
	public void setOnPageNextListener(OnPageNextListener onPageNextListener) {
		mOnPageNextListener = onPageNextListener;
	}

	private void initialize(Context context) {
		// The footer must be built before onPageNextComplete(true), which uses the loading view
		// and progress bar; that call leaves the footer shown with the bar hidden.
		this.addFooterView(context);
		// 空闲状态
		onPageNextComplete(true);// 将pageNextView的progressBar隐藏
	}

	public void addFooterView(Context context) {
		pageNextInit();
		// Passing false makes the footer row not selectable.
		this.addFooterView(mFooterView, null, false);
		addPageNextView();
		super.setOnScrollListener(this);  
	}
	
	/**
	 * appendFooterView is added before the loading footer, so it appears above it; the loading
	 * footer that the constructor added is taken off and added again after it.
	 */
	public void addFooterView(Context context,View appendFooterView) {
		removeFooterView(mFooterView);
		this.addFooterView(appendFooterView, null, false);
		this.addFooterView(mFooterView, null, false);
	}

	private void pageNextInit() { 
		// 底部加载更多
		mPageNextView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.page_next_loading_view, null);
		// 进度条
		mProgressBar = (ProgressBar) mPageNextView.findViewById(R.id.progressBar1);
		// 描述文字
		loadText = (TextView) mPageNextView.findViewById(R.id.loading_more);

		pageNextLoadingLayout = (LinearLayout) mPageNextView.findViewById(R.id.loadingLayout);
		// mFooterView wraps the loading view, so the two are added and removed as one footer.
		mFooterView = new LinearLayout(getContext());
		pageNextInitChildCount = mPageNextView.getChildCount();
	}

	private void addPageNextView() {
		mFooterView.removeAllViews();
		LinearLayout.LayoutParams pageNextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mFooterView.addView(mPageNextView, pageNextParams);
	}

	public void removePageNextFirstChildView() {
		int count = mPageNextView.getChildCount();
		// The first child is removed only when children were added beyond those inflated.
		if (count > pageNextInitChildCount) {
			mPageNextView.removeViewAt(0);
		}
	}

	// 处理拖动事件:适用于拖动到底后，手动拖动的加载更多的功能
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
			// The checks run only while a footer exists; a negative change in y means the finger
			// moved up.
			if (getFooterViewsCount() > 0) {
				if (!isVerticalScrollBarEnabled()) {
					setVerticalScrollBarEnabled(true);
				}
				if ((y - mLastMotionY) < 0) {// 向上滑动，执行加载更多的功能
					// With footers present getAdapter returns the wrapping adapter, whose count
					// includes footer rows, so this holds once the last row, normally the loading
					// footer, is on screen.
					if (getLastVisiblePosition() >= (getAdapter().getCount() - 1)) {// 当pagenextView已加载到界面上时，执行加载更多的处理
						isPageNext();
					}
				}
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	// implements OnScrollListener
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Is Pagenexting
	 */
	private void isPageNext() {
		// 判断是否可以加载更多
		if (!isPageNexting && isLoadMoreVisible()) {
			setProgressBarVisibility(View.VISIBLE);
			prepareForPageNext();
			onPageNext();
		}
	}

	/**
	 * set isPageNexting
	 */
	public void prepareForPageNext() {
		isPageNexting = true;
	}

	/**
	 * loadMore
	 */
	public void onPageNext() {
		if (mOnPageNextListener != null) {
			mOnPageNextListener.onPageNext();
		}
	}

	/**
	 * With true the footer stays shown and only its progress bar is hidden; with false the whole
	 * footer is hidden and triggers stop until load more is made visible again.
	 */
	public void onPageNextComplete(boolean isLoadMoreVisible) {
		// the data has been loaded.
		isPageNexting = false;
		setPageNextViewVisibility(View.VISIBLE);
		if (isLoadMoreVisible) {
			setProgressBarVisibility(View.GONE);
		} else {
			setPageNextViewVisibility(View.GONE);
		}
	}

	/**
	 * Example: false hides the footer and clears the flag; true hides only the progress bar, shows
	 * the footer and sets the flag.
	 */
	public void setLoadMoreVisible(boolean isLoadMoreVisible) {
		if (isLoadMoreVisible) {
			setProgressBarVisibility(View.GONE);
		} else {
			setPageNextViewVisibility(View.GONE);
		}
		this.isLoadMoreVisible = isLoadMoreVisible;
	}

	public void setProgressBarVisibility(int visibility) {
		// Any call marks load more as visible and shows the footer, even when it hides the bar.
		isLoadMoreVisible = true;
		try {
			mPageNextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPageNextViewVisibility(int visibility) {
		// Only GONE clears the flag; INVISIBLE still allows triggering.
		isLoadMoreVisible = visibility == View.GONE ? false : true;
		mPageNextView.setVisibility(visibility);
		mProgressBar.setVisibility(visibility);
	}

	public boolean isLoadMoreVisible() {
		return isLoadMoreVisible;
	}

}
