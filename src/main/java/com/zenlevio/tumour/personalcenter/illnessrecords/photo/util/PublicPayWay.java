/*
 * activityList is public and static. removeActivity empties it and finishes every screen it held,
 * in the order they were added.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of a payment flow, so that the flow can be closed as a whole once it ends.
 */
public class PublicPayWay {
    public static List<Activity> activityList = new ArrayList<Activity>();

    public static void removeActivity() {
        // Finishing works on a copy taken before clearing, so changes made to activityList while a
        // screen finishes cannot disturb the loop.
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            activity.finish();
        }
    }
}
