package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the Qiniu SDK's uploader: the cloud storage can't be had, so a file is posted on a
 * worker thread to the upload host that the app's server handed out with the token (the replacement
 * server, which keeps it under its key), as POST host?token=..&key=.. with the bytes as the body.
 * Progress and the end are reported on the main thread.
 */
public final class UploadManager {
    private final String host;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Takes the upload host here, whereas the Qiniu SDK's constructors take a configuration or
     * nothing and choose the hosts themselves.
     */
    public UploadManager(String host) {
        this.host = host;
    }

    /**
     * Takes the progress handler directly, where the Qiniu SDK's put takes it inside an
     * UploadOptions as its last argument.
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler done, final UpProgressHandler progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String error = null;
                JSONObject reply = null;
                try {
                    byte[] data = Files.readAllBytes(new File(filePath).toPath());
                    HttpURLConnection c = (HttpURLConnection) new URL(host + "?token=" + URLEncoder.encode(token, "UTF-8")
                            + "&key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setFixedLengthStreamingMode(data.length);
                    try (OutputStream os = c.getOutputStream()) {
                        for (int off = 0; off < data.length; off += 8192) {
                            os.write(data, off, Math.min(8192, data.length - off));
                            final double p = Math.min(data.length, off + 8192) / (double) data.length;
                            main.post(new Runnable() {
                                public void run() {
                                    if (progress != null) {
                                        progress.progress(key, p);
                                    }
                                }
                            });
                        }
                    }
                    status = c.getResponseCode();
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    if (in != null) {
                        in.transferTo(text);
                        in.close();
                    }
                    reply = new JSONObject(text.size() == 0 ? "{}" : text.toString("UTF-8"));
                    error = status == 200 ? null : reply.optString("error", "status " + status);
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final ResponseInfo info = new ResponseInfo(status, error);
                final JSONObject response = reply;
                main.post(new Runnable() {
                    public void run() {
                        done.complete(key, info, response);
                    }
                });
            }
        }).start();
    }
}
