/*
 * Extends ArticleInfo with the owner's user id, a delete flag and an update time, carried through
 * Parcel and into a table row. Each of the three steps calls the parent first and then appends its
 * own fields, so the parent's fields always come first.
 */
package com.zenlevio.tumour.personalcenter.collection.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenlevio.tumour.article.bean.ArticleInfo;

/**
 * An article the user keeps as a favourite. deleteFlag 2 from the server means it was removed.
 */
public class CollectionArticleInfo extends ArticleInfo {

    private String userId;
    private int deleteFlag;
    private String updateTime;

    public CollectionArticleInfo() {
    }

    /**
     * ArticleInfo reads its fields first, then these three are read in the order writeToParcel
     * appends them.
     */
    private CollectionArticleInfo(Parcel source) {
        super(source);
        userId = source.readString();
        deleteFlag = source.readInt();
        updateTime = source.readString();
    }

    /**
     * Declared again here so that an Intent rebuilds a CollectionArticleInfo, with its three extra
     * fields, rather than a plain ArticleInfo.
     */
    public static final Parcelable.Creator<CollectionArticleInfo> CREATOR = new Parcelable.Creator<CollectionArticleInfo>() {
        @Override
        public CollectionArticleInfo createFromParcel(Parcel source) {
            return new CollectionArticleInfo(source);
        }

        @Override
        public CollectionArticleInfo[] newArray(int size) {
            return new CollectionArticleInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeInt(deleteFlag);
        dest.writeString(updateTime);
    }

    /**
     * Starts from the parent's columns and adds userId, delete_flag and update_time, so one row
     * holds the article and its favourite state.
     */
    @Override
    public ContentValues buildContentValues() {
        ContentValues values = super.buildContentValues();
        values.put("userId", userId);
        values.put("delete_flag", deleteFlag);
        values.put("update_time", updateTime);
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
