package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library (no registry serves it): a container that holds the
 * refreshable view between two indicator lines. A finger pulled down from the view's start, or up
 * from its end, and lifted reports the pull (its direction) and a refresh, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum State { PULL_TO_REFRESH, REFRESHING, RESET }

    public enum AnimationStyle { ROTATE, FLIP }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final Indicator start;
    private final Indicator end;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        start = new Indicator(context);
        end = new Indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(end, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first row at the top / its last row at the bottom. */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * No RESET pull event is sent here, unlike the library when a refresh completes.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        start.setVisibility(GONE);
        end.setVisibility(GONE);
    }

    /**
     * With both flags true, only the start indicator comes back here. The library's proxy applies
     * each setter to every indicator asked for.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? start : end;
    }

    /**
     * Here a refresh starts only when the finger lifts after moving more than a fifth of the
     * height. The library drags its header along with the finger and refreshes on release past it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing) {
            float dy = ev.getY() - downY;
            int slop = getHeight() / 5;
            if (dy > slop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                refresh(Mode.PULL_FROM_START, start);
            } else if (-dy > slop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                refresh(Mode.PULL_FROM_END, end);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refresh(Mode direction, Indicator indicator) {
        refreshing = true;
        indicator.setText(indicator.refreshingLabel);
        indicator.setVisibility(VISIBLE);
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, State.REFRESHING, direction);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** One indicator line: its refreshing text shows while a refresh from its side runs. */
    private static final class Indicator extends TextView implements ILoadingLayout {
        CharSequence refreshingLabel = "…";

        Indicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(0, 16, 0, 16);
            setVisibility(GONE);
        }

        /**
         * Pull, release and last-updated labels are ignored here; the library shows them in its
         * header.
         */
        public void setPullLabel(CharSequence label) {
        }

        public void setReleaseLabel(CharSequence label) {
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        public void setLastUpdatedLabel(CharSequence label) {
        }

        public void setLoadingDrawable(Drawable drawable) {
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }
}
