package com.zenlevio.tumour.article.filedownload.pub;

/**
 * A download that DownloadTaskListener reports on; nothing starts one (the downloader is not in
 * the first commit), so it holds nothing.
 */
public class DownloadTask {
}
