/*
 * Holds an article's shared fields. These fields travel three ways: through a Parcel between
 * screens, as ContentValues into the article tables, and as JSON text for a chat message.
 * Subclasses supply CREATOR and call the Parcel constructor first, then read their own fields, so
 * the order of fields in the parcel is a contract with every subclass.
 */
package com.zenlevio.tumour.article.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article as the lists, the article screens and the article tables hold it. Each concrete
 * subclass gives its own CREATOR and reads its fields after these.
 */
public abstract class ArticleInfo implements Parcelable {

    protected String articleId;
    protected String title;
    protected String summary;
    protected String previewImg;
    protected String articleUrl;
    protected int readCount;
    protected String type;
    protected String modifyDate;
    protected String shareUrl;

    public ArticleInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ArticleInfo(Parcel source) {
        articleId = source.readString();
        title = source.readString();
        summary = source.readString();
        previewImg = source.readString();
        articleUrl = source.readString();
        readCount = source.readInt();
        type = source.readString();
        modifyDate = source.readString();
        shareUrl = source.readString();
    }

    /**
     * Subclasses that write more must call this first and then write their own fields, matching
     * their read order after the Parcel constructor. Reordering any line here or in the
     * constructor breaks every subclass's reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(previewImg);
        dest.writeString(articleUrl);
        dest.writeInt(readCount);
        dest.writeString(type);
        dest.writeString(modifyDate);
        dest.writeString(shareUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The columns the article tables share; shareUrl has no column and is not stored.
     */
    public ContentValues buildContentValues() {
        // The keys are the table column names; shareUrl is left out, so an article read back from
        // a table has no share link.
        ContentValues values = new ContentValues();
        values.put("articleId", articleId);
        values.put("title", title);
        values.put("summary", summary);
        values.put("readCount", readCount);
        values.put("type", type);
        values.put("articleUrl", articleUrl);
        values.put("modifyDate", modifyDate);
        values.put("previewImg", previewImg);
        return values;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * The article as the text of a chat message (form 50): a JSON object with the article's
     * fields under the server's names, which JSONParsing.jsonToArticleInfo reads back.
     */
    public static String toJSONStringForSendEducationArticle(ArticleInfo article) {
        // The JSON names differ from the field names in two places: type goes under typeNum and
        // articleUrl under articlePath. Because org.json drops a key whose value is null, an unset
        // field is simply missing from the text.
        JSONObject json = new JSONObject();
        try {
            json.put("articleId", article.getArticleId());
            json.put("title", article.getTitle());
            json.put("summary", article.getSummary());
            json.put("typeNum", article.getType());
            json.put("previewImg", article.getPreviewImg());
            json.put("articlePath", article.getArticleUrl());
            json.put("shareUrl", article.getShareUrl());
            json.put("modifyDate", article.getModifyDate());
        } catch (JSONException e) {
            // put fails only on a null name or a non-finite number, and every value here is a
            // string, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
