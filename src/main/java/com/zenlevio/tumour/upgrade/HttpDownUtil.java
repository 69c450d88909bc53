/*
 * Each try opens a fresh HttpURLConnection, asks with a Range header for the bytes after what is
 * already on disk, and streams the body into the file at that offset. Only a status other than 200
 * or 206 moves on to the next try. The first accepted response ends the method, whether or not the
 * stream finished the file.
 */
package com.zenlevio.tumour.upgrade;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the upgrade apk into UpgradeUtils' apk file, going on from what an earlier try left
 * when the file is shorter than the expected size.
 */
class HttpDownUtil {

    /**
     * @param tries    attempts before giving up
     * @param size     the size the server announced, 0 when unknown
     * @return true when the whole file is there
     */
    static boolean downloadApkFile(String url, int tries, Context context, OnDownloadListener listener, long size) throws Exception {
        File file = UpgradeUtils.getApkRandomAccessFile(context);
        for (int i = 0; i < tries; i++) {
            // The download resumes only when the size is known and the file is shorter. Size 1000
            // with 400 bytes on disk gives 400, while a file of 1000 bytes or more starts again
            // from 0.
            long done = size > 0 && file.length() < size ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                // After the last such failure the loop ends and false is returned.
                continue;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply holds the whole body even if a range was asked for, so writing
                // restarts at the beginning.
                done = 0;
            }
            // With 400 bytes kept and a 206 body of 600, total is 1000, which is the figure the
            // listener sees.
            long total = done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                // Cutting the file to done drops any bytes past the resume point. When done is 0,
                // this empties the file before writing.
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Returning here still closes both streams and the connection in the finally
                    // block.
                    if (!listener.onDownload(total, done)) {
                        return false;
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            // When no size was given, any stream that reached its end counts as complete.
            return size <= 0 || done == size;
        }
        return false;
    }
}
