package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ViewPagerIndicator library (no registry serves it): a row of tabs, one a page
 * of the bound pager, titled by the adapter's page titles. A tap on a tab turns the pager to its
 * page; the page shown marks its tab and is reported to the listener the caller set.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        // The library refuses a pager without an adapter with IllegalStateException and unhooks
        // the previous pager; here neither happens, and no adapter gives no tabs.
        pager = view;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Builds the tabs again from the adapter's pages. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 16, 24, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabs.addView(tab);
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.rgb(0, 150, 136) : Color.DKGRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This only marks the tab; the library also scrolls the row to bring the selected tab into
        // view.
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
