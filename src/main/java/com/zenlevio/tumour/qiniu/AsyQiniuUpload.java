/*
 * upload creates a new UploadManager for each call and hands it the bean's path, key and token. It
 * passes completion and progress handlers that forward to QiniuUploadResult, tagging every call
 * with the same QiniuBean. One instance is meant for one file.
 */
package com.zenlevio.tumour.qiniu;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

/**
 * Uploads one file to the image storage in the background; progress (0 to 100) and the end are
 * reported on the main thread.
 */
public class AsyQiniuUpload {

	public interface QiniuUploadResult {
		void progress(QiniuBean bean, double percent);

		void complete(QiniuBean bean, String key, ResponseInfo respInfo, JSONObject jsonData);
	}

	private final QiniuBean bean;
	private final QiniuUploadResult result;

	public AsyQiniuUpload(QiniuBean bean, QiniuUploadResult result) {
		this.bean = bean;
		this.result = result;
	}

	public void upload() {
		new UploadManager(bean.getDomain()).put(bean.getPath(), bean.getKey(), bean.getToken(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// suc is stored before the listener runs, so complete can read bean.isSuc(). A
				// null info counts as a failure.
				bean.setSuc(info != null && info.isOK());
				result.complete(bean, key, info, response);
			}
		}, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				// The fraction is scaled to a percentage, so 0.25 is reported as 25.
				result.progress(bean, percent * 100);
			}
		});
	}
}
