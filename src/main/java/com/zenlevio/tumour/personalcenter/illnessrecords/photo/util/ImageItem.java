/*
 * A plain holder without an equals override, so lists compare items by identity.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.photo.util;

/**
 * A picture picked from the album: its file path.
 */
public class ImageItem {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
