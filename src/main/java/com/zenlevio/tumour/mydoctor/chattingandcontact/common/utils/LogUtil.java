/*
 * Thin wrappers over android.util.Log that supply the default tag where a method has no tag
 * parameter.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.util.Log;

/**
 * Log lines go to the Android log under the given tag, or under the app's tag when none is given.
 */
public class LogUtil {
    private static final String TAG = "Tumour";

    public static String getLogUtilsTag(Class<?> clazz) {
        // Gives, for example, "Tumour.DemoUtils" for DemoUtils.class.
        return TAG + "." + clazz.getSimpleName();
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into "null", because android.util.Log throws on a
        // null message.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
