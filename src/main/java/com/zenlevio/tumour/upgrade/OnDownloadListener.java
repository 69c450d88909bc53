/*
 * Called once per written chunk, with the expected total and the bytes written so far.
 */
package com.zenlevio.tumour.upgrade;

/**
 * Hears a download's progress; returning false stops it.
 */
public interface OnDownloadListener {
    boolean onDownload(long totalSize, long downloadSize);
}
