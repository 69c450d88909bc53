/*
 * Sets the status bar to one of two colour resources. setStatusBarColor exists only from API 21,
 * so callers must run there.
 */
package com.zenlevio.tumour.util;

import android.app.Activity;

import com.zenlevio.tumour.R;

/**
 * Colours the status bar: the theme colour, or the guide overlay's shade while a guide shows.
 */
public class StatusBarUtils {

    public static void initWindow(Activity activity, boolean isGuide) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(
                isGuide ? R.color.color_bg_guide : R.color.color_theme));
    }
}
