/*
 * Collects files through addData, then upload starts one AsyQiniuUpload per file and routes every
 * per-file listener into the single QiniuUploadCallBack. Those listeners share percents, done and
 * ended. The callback must be set before upload, because both the empty case and every result call
 * it.
 */
package com.zenlevio.tumour.qiniu;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads several files at once: progress is the mean of the files' (0 to 100), and once every
 * upload has ended the call back gets each file's result keyed by its local path.
 */
public class QiniuUploadMultiple {

	public interface QiniuUploadCallBack {
		void progress(QiniuBean bean, double percent);

		void complete(Map<String, QiniuBean> map);
	}

	/**
	 * Only addData fills this list. Its size is both the divisor for progress and the number of
	 * endings that completion waits for.
	 */
	private final List<QiniuBean> beans = new ArrayList<QiniuBean>();
	private final Map<QiniuBean, Double> percents = new HashMap<QiniuBean, Double>();
	private final Map<String, QiniuBean> done = new HashMap<String, QiniuBean>();
	private QiniuUploadCallBack callBack;
	private int ended;

	public void addData(String token, String domain, String filePath, String key) {
		beans.add(new QiniuBean(token, domain, filePath, key));
	}

	public void setQiniuUploadCallBack(QiniuUploadCallBack callBack) {
		this.callBack = callBack;
	}

	public void upload() {
		// With nothing added, complete fires at once with the empty map.
		if (beans.isEmpty()) {
			callBack.complete(done);
			return;
		}
		for (QiniuBean bean : beans) {
			new AsyQiniuUpload(bean, new AsyQiniuUpload.QiniuUploadResult() {
				@Override
				public void progress(QiniuBean bean, double percent) {
					percents.put(bean, percent);
					double sum = 0;
					for (double p : percents.values()) {
						sum += p;
					}
					// Files that have not reported yet are absent from percents and so add 0. For
					// example, two files with one at 50 give 25.
					callBack.progress(bean, sum / beans.size());
				}

				@Override
				public void complete(QiniuBean bean, String key, ResponseInfo respInfo, JSONObject jsonData) {
					done.put(bean.getPath(), bean);
					// respInfo is not checked, so a failed upload counts as ended too. Two files
					// with the same path share one map entry, but both still add to ended.
					if (++ended == beans.size()) {
						callBack.complete(done);
					}
				}
			}).upload();
		}
	}
}
