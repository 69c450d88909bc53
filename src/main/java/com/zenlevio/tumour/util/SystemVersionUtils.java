/*
 * True when the device's API level is at least HONEYCOMB, which is level 11.
 */
package com.zenlevio.tumour.util;

import android.os.Build;

/**
 * Which Android release the device runs.
 */
public class SystemVersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
