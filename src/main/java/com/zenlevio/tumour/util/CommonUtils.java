/*
 * Static click guards shared across the whole app. isFastDoubleClick compares each click with the
 * last accepted click time, and isClickBlocked blocks calls for 80 ms until a Handler reset runs.
 */
package com.zenlevio.tumour.util;

import android.os.Handler;

public class CommonUtils {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only a gap strictly between 0 and 800 ms counts as a double click, and such a click does
        // not update lastClickTime. Clicks at 0, 500 and 900 ms return false, true and false.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private static boolean mIsClickBlocked;

    public static boolean isClickBlocked() {
        if (!mIsClickBlocked) {
            mIsClickBlocked = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsClickBlocked = false;
                }
            }, 80);
            return false;
        }
        return true;
    }
}
