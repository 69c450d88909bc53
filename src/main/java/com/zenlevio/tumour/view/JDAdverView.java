/*
 * At most two adapter views exist: the visible one, and the next one laid out just below and
 * clipped away. Each tick slides both up by one height, then moves the top view to the bottom,
 * rebinds it to the notice after the new one, and schedules the next tick. Views are therefore
 * recycled and never created after setup.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.adapter.JDViewAdapter;

/**
 * The home page's notice ticker: shows its adapter's notices one after another in one row, each for
 * gap ms, the next one sliding up over animDuration ms (attributes gap and animDuration).
 */
public class JDAdverView extends ViewGroup {
    private JDViewAdapter mAdapter;
    private final int mGap;
    private final int mAnimDuration;
    /**
     * Index of the notice in view. The waiting view holds the one after it, wrapping to 0 after
     * the last.
     */
    private int mPosition;
    /**
     * Set by start and never cleared, so later adapter resets keep the ticker running.
     */
    private boolean mStarted;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // With fewer than two notices nothing slides, and no further tick is posted.
            if (getChildCount() < 2) {
                return;
            }
            final View first = getChildAt(0);
            final View second = getChildAt(1);
            first.animate().translationY(-getHeight()).setDuration(mAnimDuration).start();
            second.animate().translationY(-getHeight()).setDuration(mAnimDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    removeView(first);
                    first.setTranslationY(0);
                    second.setTranslationY(0);
                    // With three notices showing 0 and 1, the position becomes 1 and the view that
                    // showed 0 is rebound to 2.
                    mPosition = (mPosition + 1) % mAdapter.getCount();
                    mAdapter.setItem(first, mAdapter.getItem((mPosition + 1) % mAdapter.getCount()));
                    addView(first);
                    postDelayed(mTick, mGap);
                }
            }).start();
        }
    };

    public JDAdverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JDAdverView);
        mGap = a.getInteger(R.styleable.JDAdverView_gap, 3000);
        mAnimDuration = a.getInteger(R.styleable.JDAdverView_animDuration, 500);
        a.recycle();
    }

    public void setAdapter(JDViewAdapter adapter) {
        mAdapter = adapter;
        reSetupAdapter();
    }

    /** Shows the adapter's notices again from the first, after its data changed. */
    public void reSetupAdapter() {
        // The tick and running animations are stopped first, so a pending end action cannot re-add
        // a view that is about to be removed.
        removeCallbacks(mTick);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
        mPosition = 0;
        for (int i = 0; i < Math.min(2, mAdapter.getCount()); i++) {
            View view = mAdapter.getView(this);
            mAdapter.setItem(view, mAdapter.getItem(i));
            addView(view);
        }
        // Until start has been called no tick is posted, so the first notice simply stays.
        if (mStarted) {
            postDelayed(mTick, mGap);
        }
    }

    public void start() {
        mStarted = true;
        removeCallbacks(mTick);
        postDelayed(mTick, mGap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTick);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every notice is sized exactly to this view's box, one row tall.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /** Each notice fills the row; the next one waits just below it. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i starts i heights down, so the second child sits right under the visible area
            // until it is translated up.
            getChildAt(i).layout(0, i * (b - t), r - l, (i + 1) * (b - t));
        }
    }
}
