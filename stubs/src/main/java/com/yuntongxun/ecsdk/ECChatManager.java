package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

/**
 * Stand-in for the IM cloud SDK's chat manager. A send gets its message id at once (a file keeps
 * its local file as the cloud's copy) and completes
 * on the main thread: 200 when the device is logged in, 170001 when it is not. A download copies
 * the body's remote URL (or the thumbnail's) to its local path off the main thread and reports
 * on the main thread: 200, or 170002 when it can't be read.
 */
public class ECChatManager {
    public static final int NOT_LOGGED_IN = 170001;
    public static final int DOWNLOAD_FAILED = 170002;

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    ECChatManager() {
    }

    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        message.setMsgId(UUID.randomUUID().toString());
        message.setDirection(ECMessage.Direction.SEND);
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        if (ECDevice.isLogined()) {
            message.setFrom(ECDevice.getAccount());
        }
        if (message.getBody() instanceof ECFileMessageBody) {
            ECFileMessageBody body = (ECFileMessageBody) message.getBody();
            if (body.getRemoteUrl() == null && body.getLocalUrl() != null) {
                body.setRemoteUrl(new File(body.getLocalUrl()).toURI().toString());
            }
        }
        // No network is used: the SDK delivers through its cloud, while here the send succeeds or
        // fails only on whether ECDevice holds an account when this post runs.
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean sent = ECDevice.isLogined();
                message.setMsgStatus(sent ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
                if (listener != null) {
                    listener.onSendMessageComplete(new ECError(sent ? 200 : NOT_LOGGED_IN), message);
                }
            }
        });
    }

    public void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener) {
        ECFileMessageBody body = (ECFileMessageBody) message.getBody();
        download(message, body.getRemoteUrl(), listener);
    }

    public void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener) {
        ECImageMessageBody body = (ECImageMessageBody) message.getBody();
        download(message, body.getThumbnailFileUrl(), listener);
    }

    private void download(final ECMessage message, final String url, final OnDownloadMessageListener listener) {
        final ECFileMessageBody body = (ECFileMessageBody) message.getBody();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 200;
                try {
                    File file = new File(body.getLocalUrl());
                    file.getParentFile().mkdirs();
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    body.setLength(file.length());
                    body.setDownloaded(true);
                } catch (Exception e) {
                    code = DOWNLOAD_FAILED;
                }
                final ECError error = new ECError(code);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadMessageComplete(error, message);
                    }
                });
            }
        }).start();
    }
}
