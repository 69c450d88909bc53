/*
 * Wraps the four strings in a QiniuBean and starts one AsyQiniuUpload that reports straight to the
 * given result listener.
 */
package com.zenlevio.tumour.qiniu;

/**
 * Uploads one file under the key that the server handed out with the token.
 */
public class QiniuUploadSingle {

	public void upload(String token, String domain, String path, String key, AsyQiniuUpload.QiniuUploadResult result) {
		new AsyQiniuUpload(new QiniuBean(token, domain, path, key), result).upload();
	}
}
