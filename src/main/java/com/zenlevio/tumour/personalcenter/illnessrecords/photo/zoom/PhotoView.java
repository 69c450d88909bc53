/*
 * Adds no behaviour of its own. All three constructors pass straight to the library class, so the
 * view can be named under this package in layouts and code.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.photo.zoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image that zooms with pinch and double tap and tells a tap on the picture, on the PhotoView
 * library's view.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
