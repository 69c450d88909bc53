/*
 * Offers an app update from a URL. start and forceStart only ask the user and hand the URL to
 * whatever app handles a view intent; forceStart cannot be dismissed, and cancelling it closes the
 * tracked activities. The in-app path runs checkExist, then checkBeforeDownload, then download,
 * which streams the file into the external cache directory on a background thread and reports
 * progress in a static ProgressDialog through runOnUiThread. It then moves the file to a tumour
 * folder on external storage and offers to install it. The context must be an Activity, and a
 * FragmentActivity for forceStart's confirm button.
 */
package com.zenlevio.tumour.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DownloadApk
 * 下载接口类
 *
 */
public class DownloadApk {
    public final static int CONN_TIMEOUT_PERIOD = 20000; /** 链接超时时间（毫秒） */
    public final static int READ_TIMEOUT_PERIOD = 10000; /** 读取超时时间 （毫秒）*/
    private Context context;
    private String url;/** 下载URL，包括文件名 */
    private String version;/** app版本号 */
    private String releaseNote;/** 发布日志 */
    private String cacheDir;/** app缓存目录 */
    private String targetDir;
    private String filename;
    /**
     * Total byte count taken from the response's content length. It is used in the progress text
     * and as the denominator of the percentage.
     */
    private long size;
    private static final String WAIT_DOWNLOAD = "等待下载中，请稍后...";/** 显示的字符 */
    private static final String DOWNLOADING = "正在下载";
    private static final String INSTALL = "下载完成，点击安装";
    private static final String DOWNLOADED = "已下载 : ";
    private static final String NOTIFICATION_TITLE = "医瘤助手更新";
    /**
     * Written by the progress dialog's dismiss listener on the UI thread and polled by the
     * download thread before each write.
     */
    private boolean isStop = false;/** 标志通知是否被取消 */
    /**
     * Set true only when the read loop ends without cancellation or an exception. It decides
     * between moving the file and offering install, or showing the failure toast.
     */
    private boolean success = false;

    /**
     * Static, so it is shared by all DownloadApk instances. Each download() replaces it, and the
     * helper methods always act on the latest one.
     */
    private static ProgressDialog progressDialog;/** 实例化对象progressDialog */

    private static String TAG = "DownloadApk";/** 创建TAG */

    /**
     * Works out both directories and the file name up front, so external storage must be available
     * when the object is built. The name comes from getFileNameFromURL plus ".apk"; for example, a
     * URL ending in /files/latest?token=abc gives latest.apk.
     */
    public DownloadApk(Context context, String url, String version, String releaseNote) {
        this.context = context;
        this.url = url;
        this.version = version;
        this.releaseNote = releaseNote;

        this.cacheDir = context.getExternalCacheDir().toString() + File.separator;
        this.targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumour" + File.separator;
        filename = getFileNameFromURL(url) + ".apk";
    }

    /**
     * Does not use download(). The positive button only passes the URL to a view intent, and
     * cancel just closes the dialog.
     */
    public void start() {
        String ask_download = String.format("是否下载新版本");
        new AlertDialog.Builder(context).setTitle("下载更新").setMessage(ask_download).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    }
                }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * The prompt cannot be cancelled by back or outside taps. Confirming opens the URL and
     * finishes the context, which is cast to FragmentActivity. Cancelling finishes every Activity
     * in PublicWay.activityList.
     */
    public void forceStart() {
        String ask_download = String.format("老版本已无法使用，点击确定下载最新版本");
        new AlertDialog.Builder(context).setTitle("下载更新").setCancelable(false).setMessage(ask_download).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                        ((FragmentActivity)context).finish();
                    }
                }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                if(!PublicWay.activityList.isEmpty()){
                    for (Activity a : PublicWay.activityList){
                        a.finish();
                    }
                }
            }
        }).show();
    }

    /**
     * 初始化通知
     */
    private void initNotification() {
        // Builds a new modal dialog on a 0–100 scale. The cancel button only dismisses it; the
        // dismiss listener is what sets isStop. So any dismissal tells the worker to stop,
        // including the one setNotificationDownloaded makes after the loop has already ended.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isStop = true;
            }
        });
        progressDialog.show();
    }

    /**
     * 检查本地是否存在
     */
    private void checkExist() {
        // When a file with the same name already sits in targetDir, confirming installs it
        // directly without downloading. Otherwise, confirming runs checkBeforeDownload and
        // downloads only when that returns true.
        if (TextUtils.isEmpty(filename)) {
            Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
        } else {
            File file = new File(this.targetDir + filename);
            String ask_download = String.format("是否下载版本：", version);
            if (file.exists()) {
                new AlertDialog.Builder(context).setTitle("下载更新").setMessage(ask_download).setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                installApk(filename);
                            }
                        }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                }).show();
            } else {
                new AlertDialog.Builder(context).setTitle("下载更新").setMessage(ask_download).setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (checkBeforeDownload()) {
                                    download();
                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        }
    }

    /**
     * 检查是否网络,是wifi情况下下载
     */
    private boolean checkBeforeDownload() {

        // Returns true only on Wi-Fi. With no network, it shows a toast and returns false. On
        // other connections, it returns false at once but shows a dialog: its Settings button
        // opens the system Wi-Fi settings screen, and its OK button calls download() directly, so
        // the download can still start from this branch.
        if (!NetUtil.getInstance().isNetConnected()) {
            Toast.makeText(context, "没有检查到网络连接", Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.getInstance().isWifi()) {
            new AlertDialog.Builder(context).setTitle("下载更新").setMessage("您当前没有连接wifi哦")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                            context.startActivity(intent);
                        }
                    }).setNegativeButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download();
                }
            }).show();
        } else {
            return true;/** wifi连接 */
        }
        return false;/** 无网络或非wifi */
    }

    /** 显示下载进度 */
    private void download() {
        initNotification();
        setNotificationWait();

        // Network and file I/O run on a plain thread, and every dialog update goes through
        // runOnUiThread, which is why context is cast to Activity.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Android");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Connection", "Keep-Alive");

                    connection.setConnectTimeout(CONN_TIMEOUT_PERIOD);
                    connection.setReadTimeout(READ_TIMEOUT_PERIOD);
                    // The connect and read timeouts above make a stalled connection throw, which
                    // leads to the failure branch instead of hanging the thread.
                    connection.connect();

                    InputStream inputStream = connection.getInputStream();
                    size = connection.getContentLength();

                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    FileOutputStream os = null;
                    if (bis != null) {
                        File downFile = new File(cacheDir + filename);
                        // Missing parent directories are created. createNewFile leaves an existing
                        // file in place, and the FileOutputStream below truncates it, so a
                        // leftover partial file from an earlier run is overwritten.
                        if (!downFile.getParentFile().exists()) {
                            downFile.getParentFile().mkdirs();
                        }
                        downFile.createNewFile();

                        os = new FileOutputStream(downFile);
                        byte[] buf = new byte[4096];
                        int ch;
                        long count = 0;

                        // Reads up to 4096 bytes at a time. isStop is checked before each write,
                        // so after a dismissal the thread returns once the next read completes,
                        // skipping both the move and the failure toast.
                        while ((ch = bis.read(buf)) != -1) {
                            if (isStop) {
                                if (os != null) {/** flush & close stream */
                                    os.flush();
                                    os.close();
                                }
                                return;
                            }
                            os.write(buf, 0, ch);
                            // Running byte total; for example, after three full reads count is
                            // 12288, which is reported against size.
                            count += ch;
                            long progressL = count;

                            setNotificationDownloading(progressL, size);
                        }
                        if (!isStop) {
                            success = true;
                        }
                    }
                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                } catch (Exception e) {
                    // Any failure while connecting, reading or writing marks the download as
                    // failed. The connection is released in finally in every case.
                    success = false;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // On success, the finished file is moved from cacheDir to targetDir, and an older
                // copy with the same name is deleted first. That is where installApk and
                // checkExist look for it.
                if (success) {/** 下载成功 */
                    File downFile = new File(cacheDir, filename);
                    File targetFile = new File(targetDir, filename);
                    if (downFile.exists()) {/** rename */
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        downFile.renameTo(targetFile);
                    }
                    setNotificationDownloaded(filename);
                } else {/** 下载失败 */
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "更新下载失败", Toast.LENGTH_LONG).show();
                            clearNotification();
                        }
                    });
                }

            }
        }.start();
    }

    /** 安裝APK */
    private void installApk(String filename) {
        // Points the view intent at the file in targetDir with the package-archive MIME type, so
        // the system installer handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(new File(this.targetDir + filename)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 关闭进度框 */
    private void clearNotification() {
        // The null check covers a call made before any download has created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** 显示notification Wait */
    private void setNotificationWait() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = NOTIFICATION_TITLE;
                String msg = WAIT_DOWNLOAD;

                progressDialog.setTitle(title);
                progressDialog.setMessage(msg);
            }
        });
    }

    /** 显示notification downloading */
    private void setNotificationDownloading(final long downloaded_size, final long total_size) {
        // The text is built on the worker thread and only applied on the UI thread. For example,
        // 1048576 of 4194304 bytes shows both sizes through SizeUtils and sets the bar to
        // 100*1048576/4194304 = 25.
        String msg = DOWNLOADED;
        msg += SizeUtils.changByteSizeToString(downloaded_size);
        msg += "/";
        msg += SizeUtils.changByteSizeToString(total_size);

        final String message = msg;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = NOTIFICATION_TITLE;
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                // The multiplication is done in long before the cast to int, so large byte counts
                // do not overflow the percentage.
                progressDialog.setProgress((int) (100 * downloaded_size / total_size));
            }
        });
    }

    /** 显示notification downloaded */
    private void setNotificationDownloaded(final String filename) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String title = NOTIFICATION_TITLE;
                final String msg = INSTALL;

                // Dismissing also fires the dismiss listener and sets isStop; the worker has
                // already left its loop by this point, so nothing is cut short.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(filename);
                    }
                });
                builder.setNegativeButton(context.getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setMessage(msg);
                builder.setTitle(title);
                builder.create().show();
            }
        });
    }

    /**
     * Takes the path segment just before a "?token=" query; for example,
     * .../files/latest?token=abc returns latest. A URL without that query, or a failed match,
     * falls back to DemoUtils.md5 of the whole URL. An empty URL returns empty_url.
     */
    private String getFileNameFromURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return "empty_url";
        }
        String filename = null;
        try {
            Pattern pattern = Pattern.compile("(.+)/(.+?)\\?token=");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                filename = matcher.group(2);
            }
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(filename)) {
            filename = DemoUtils.md5(url);
        }
        return filename;
    }
}
