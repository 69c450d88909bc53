/*
 * Offers one static check that forwards to UniversalImageLoadTool.checkImageLoader when asked to
 * verify image-loader setup.
 */
package com.example.camerademo.util;

import android.content.Context;

public class CheckImageLoaderConfiguration {

	private static final long discCacheLimitTime = 15 * 24 * 60 * 60L;

	public static void checkImageLoaderConfiguration(Context context) {
		UniversalImageLoadTool.checkImageLoader();
	}
}
