/*
 * Gives a thumbnail address. Once setHost is called, it joins the host and the picture path with a
 * slash; otherwise it falls back to ViewImageInfo's getTureUrl.
 */
package com.zenlevio.tumour.health;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;

/**
 * A picture of a case (older records generation): its path under the server's upload host. The
 * later form is ViewImageInfo.
 */
public class CaseImage extends ViewImageInfo {

	private String host;

	public CaseImage(String local, String url, boolean isDownload) {
		super(local, url, isDownload);
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getThumbnailUrl() {
		return host == null ? getTureUrl() : host + "/" + getPicurl();
	}
}
