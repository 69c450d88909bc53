/*
 * Four final strings fixed at construction, plus one success flag that stays false until a
 * completion sets it. setSuc is package-private, so only classes in the qiniu package, such as
 * AsyQiniuUpload, can change it.
 */
package com.zenlevio.tumour.qiniu;

/**
 * One file to upload to the image storage: the token and storage host that the server handed out, the
 * local path and the key to keep it under; after the upload, whether it succeeded.
 */
public class QiniuBean {
	private final String token;
	private final String domain;
	private final String path;
	private final String key;
	private boolean suc;

	public QiniuBean(String token, String domain, String path, String key) {
		this.token = token;
		this.domain = domain;
		this.path = path;
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public String getDomain() {
		return domain;
	}

	public String getPath() {
		return path;
	}

	public String getKey() {
		return key;
	}

	public boolean isSuc() {
		return suc;
	}

	void setSuc(boolean suc) {
		this.suc = suc;
	}
}
