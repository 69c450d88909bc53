/*
 * Shows a short or long toast with MyApp.instance as the context, so callers need no Context of
 * their own.
 */
package com.zenlevio.tumour.util;

import android.widget.Toast;

import com.zenlevio.tumour.MyApp;

public class ToastUtil {
	
	public static void toastShort(String toast) {
		Toast.makeText(MyApp.instance, toast, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastLong(String toast) {
		Toast.makeText(MyApp.instance, toast, Toast.LENGTH_LONG).show();
	}
	
}
