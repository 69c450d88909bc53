/*
 * Finishes every screen in the public static list and then empties it. Nothing here adds to the
 * list, so callers must do that.
 */
package com.zenlevio.tumour.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens opened so far, so that a forced upgrade can close them all.
 */
public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();

    public static void destroyAll() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Clearing drops the references to the finished screens.
        activityList.clear();
    }
}
