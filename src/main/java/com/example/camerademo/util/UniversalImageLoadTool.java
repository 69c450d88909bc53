/*
 * Uses the shared Universal Image Loader instance, setting it up with the app's own configuration
 * on first use. loadImage does not set it up by itself, so checkImageLoader must run before it.
 */
package com.example.camerademo.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.config.ImageLoaderConfig;

/**
 * Loads an image through the app's Universal Image Loader, set up first if nothing has set it up.
 */
public class UniversalImageLoadTool {

	public static void checkImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfig.init(MyApp.getInstance());
		}
	}

	public static void loadImage(String uri, ImageLoadingListener listener) {
		// Fails if the loader has never been set up, so callers run checkImageLoader first.
		ImageLoader.getInstance().loadImage(uri, listener);
	}
}
