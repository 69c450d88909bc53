/*
 * Passes the context and XML attributes straight to ViewPager, so it acts as a plain ViewPager
 * inflated from layouts.
 */
package com.zenlevio.tumour.diagnosisinstructions.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The older diagnosis tab's pager of diagnosis sessions.
 */
public class CusViewPager extends ViewPager {

    public CusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
