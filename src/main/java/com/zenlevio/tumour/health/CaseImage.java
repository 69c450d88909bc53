package com.zenlevio.tumour.health;

import java.io.Serializable;

/**
 * A picture of a case (older records generation): its address and its thumbnail's.
 */
public class CaseImage implements Serializable {

	private String url;
	private String thumbnailUrl;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
