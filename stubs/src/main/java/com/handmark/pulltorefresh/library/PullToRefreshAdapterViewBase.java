package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/** Stand-in for the pull-to-refresh library: PullToRefreshBase over a list or grid. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    /**
     * Only the two-argument constructor is here, while the library also builds these views from a
     * Context alone or with a mode.
     */
    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T v = getRefreshableView();
        return v.getFirstVisiblePosition() == 0 && (v.getChildCount() == 0 || v.getChildAt(0).getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T v = getRefreshableView();
        int last = v.getChildCount() - 1;
        return last < 0 || v.getLastVisiblePosition() == v.getCount() - 1 && v.getChildAt(last).getBottom() <= v.getHeight();
    }
}
