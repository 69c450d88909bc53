/*
 * A plain holder with one private field per value, each with a getter and a setter that stores
 * what it is given without checks.
 */
package com.zenlevio.tumour.upgrade;

/**
 * A version the server offers; also the event that the first upgrade check has finished.
 */
public class Software {
    private String title;
    private String info;
    private String versionName;
    /**
     * versionCode is an int, kept apart from the display text in versionName.
     */
    private int versionCode;
    private String updateUrl;
    /**
     * apkSize is a long, so sizes past the int range fit.
     */
    private long apkSize;
    /**
     * state is an int whose values are not defined in this class. It starts at 0 like versionCode
     * and apkSize, while the strings start null.
     */
    private int state;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
