/*
 * Holds one start image's nine values, set once in the constructor, and turns them into
 * ContentValues for a database write.
 */
package com.zenlevio.tumour.user.bean;

import android.content.ContentValues;

/**
 * A splash screen image, shown between beginTime and endTime when visible is 1, as start_image
 * holds it.
 */
public class StartImage {

    private int id;
    private String url;
    private String createTime;
    private String beginTime;
    private String endTime;
    private String modifyTime;
    private String localPath;
    /**
     * isExsit and visible are ints. The three time strings are kept as given and are not parsed
     * here.
     */
    private int isExsit;
    private int visible;

    public StartImage(int id, String url, String createTime, String beginTime, String endTime,
                      String modifyTime, String localPath, int isExsit, int visible) {
        this.id = id;
        this.url = url;
        this.createTime = createTime;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.modifyTime = modifyTime;
        this.localPath = localPath;
        this.isExsit = isExsit;
        this.visible = visible;
    }

    /**
     * Every key is the field's own name, including the isExsit spelling, so renaming a column
     * needs a matching change here.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("url", url);
        values.put("createTime", createTime);
        values.put("beginTime", beginTime);
        values.put("endTime", endTime);
        values.put("modifyTime", modifyTime);
        values.put("localPath", localPath);
        values.put("isExsit", isExsit);
        values.put("visible", visible);
        return values;
    }

    /**
     * Only id, the two times and visible have getters. url, localPath and the other values leave
     * the object only through buildContentValues.
     */
    public int getId() {
        return id;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getVisible() {
        return visible;
    }
}
