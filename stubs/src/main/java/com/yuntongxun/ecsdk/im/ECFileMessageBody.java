package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's file body: a file kept at a local path and a remote URL.
 */
public class ECFileMessageBody extends ECMessageBody {
    private String fileName;
    private String fileExt;
    private String localUrl;
    private String remoteUrl;
    private long length;
    private boolean downloaded;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
