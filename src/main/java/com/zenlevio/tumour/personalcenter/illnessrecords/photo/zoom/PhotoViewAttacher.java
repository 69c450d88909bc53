package com.zenlevio.tumour.personalcenter.illnessrecords.photo.zoom;

/**
 * The listeners that PhotoView takes.
 */
public class PhotoViewAttacher {

	/**
	 * A tap on the picture, at x and y as fractions (0 to 1) of its width and height.
	 */
	public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
	}
}
