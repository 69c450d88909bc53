/*
 * Converts between dp and pixels using the display density of the app's resources. The density is
 * read on the first conversion and cached in static fields.
 */
package com.zenlevio.tumour.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenlevio.tumour.MyApp;

/**
 * dp和px转换工具类
 */
public class DPIUtil {
    private static boolean isInit = false;
    private static float mDensity = 160.0f;
    
    /**
     * 得到该机器的density
     */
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

    /**
     * 从dip到像素的变换。
     * 
     * @param dipValue
     * @return int
     */
    public static int dip2px(float dipValue) {
        if (!isInit) {
            init();
        }
        // Adds 0.5 before truncating to round the result. At density 2.0, 1.5 dp gives 3.0 + 0.5 =
        // 3.5, which truncates to 3 px.
        return (int) (mDensity * dipValue + 0.5f);
    }

    /**
     * 从像素到dip的转换
     */
    public static int px2dip(Context context, float pxValue) {
        if (!isInit) {
            init();
        }
        // Uses the same rounding in the other direction: at density 2.0, 5 px gives 2.5 + 0.5 =
        // 3.0, so 3 dp.
        return (int) (pxValue / mDensity + 0.5f);
    }


}
