package com.zenlevio.tumour.article.filedownload.pub;

/**
 * 下载回调接口
 */
public interface DownloadTaskListener {
    /**
     * 启动下载
     */
    public void preDownload();

    /**
     * 下载进度更新回调
     * @param task
     */
	public void updateProcess(DownloadTask task);

    /**
     * 下载结束
     * @param task
     */
	public void finishDownload(DownloadTask task);	
	
    /**
     * 出现错误
     * @param errorCode
     */
	public void errorDownload(int errorCode);
	
}
