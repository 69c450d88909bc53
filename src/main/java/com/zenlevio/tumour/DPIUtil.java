/*
 * Converts between dp and pixel values using the display density of the MyApp.instance resources,
 * reading that density on the first conversion and caching it in static fields for every later
 * call.
 */
package com.zenlevio.tumour;

import android.content.Context;
import android.util.DisplayMetrics;

public class DPIUtil {
    private static float mDensity = 160;
    private static boolean isInit = false;

    private static void init() {
        mDensity = MyApp.instance.getResources().getDisplayMetrics().density;
        isInit = true;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return MyApp.instance.getResources().getDisplayMetrics();
    }

    public static int getWidth() {
        return MyApp.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dipValue) {
        if (!isInit) {
            init();
        }
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
        return (int) (dipValue * mDensity + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        if (!isInit) {
            init();
        }
        return (int) (pxValue / mDensity + 0.5f);
    }
}
