/*
 * Every flag lives in the private "my_preferences" file: guide flags keyed by class name, plus one
 * fixed "my_bespeak" key. All of them read false until set.
 */
package com.zenlevio.tumour.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept across runs: which screens have shown their guide, and whether "my appointment" was
 * opened.
 */
public class MyPreferences {

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
    }

    public static boolean activityIsGuided(Context context, String className) {
        return get(context).getBoolean(className, false);
    }

    /**
     * commit writes to disk before returning, so the flag is stored once this call ends.
     */
    public static void setIsGuided(Context context, String className) {
        get(context).edit().putBoolean(className, true).commit();
    }

    public static boolean isShowMyBespeak(Context context) {
        return get(context).getBoolean("my_bespeak", false);
    }

    /**
     * Unlike setIsGuided, this can store false as well.
     */
    public static void setMyBespeak(Context context, boolean opened) {
        get(context).edit().putBoolean("my_bespeak", opened).commit();
    }
}
