/*
 * Forwards the activity to view.ViewAttacher.attach unchanged.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import android.app.Activity;

/**
 * The same binding as view.ViewAttacher, for the screens that import it from here.
 */
public class ViewAttacher {

    public static void attach(Activity activity) {
        com.zenlevio.tumour.view.ViewAttacher.attach(activity);
    }
}
