/*
 * Both overloads end in util.ToastUtil.toastShort.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import com.zenlevio.tumour.MyApp;

/**
 * Short toasts through util.ToastUtil, from a text or a string resource.
 */
public class ToastUtil {

    public static void showMessage(String msg) {
        com.zenlevio.tumour.util.ToastUtil.toastShort(msg);
    }

    public static void showMessage(int resId) {
        // The resource is resolved through the application instance, so callers need no Context.
        showMessage(MyApp.getInstance().getString(resId));
    }
}
