/*
 * Carries an article between screens as a Parcelable and into the favourites tables through
 * buildContentValues. The private Parcel constructor must read the fields in the order
 * writeToParcel writes them: twelve fields, from id to icon. favorite is an int flag that
 * isFavorite treats as true for any non-zero value.
 */
package com.zenlevio.tumour.homepage.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article of the older lists and favourites, as the collectionarticle and
 * collectionarticleTow tables hold it.
 */
public class ArticleInfo implements Parcelable {

    private String id;
    private String userId;
    /**
     * 0 means not a favourite. setFavorite(boolean) writes 1 or 0, but setFavorite(int) and the
     * parcel can carry any number.
     */
    private int favorite;
    private int readCount;
    private String summary;
    private String time;
    private String title;
    private String type;
    private String articlePath;
    private String publishedTime;
    private String graphic;
    private String icon;
    private String shareUrl;

    /**
     * Leaves the fields at null or 0 for the setters to fill.
     */
    public ArticleInfo() {
    }

    /**
     * Mirrors writeToParcel field for field; reading a string where an int was written would shift
     * every later field.
     */
    private ArticleInfo(Parcel source) {
        id = source.readString();
        userId = source.readString();
        favorite = source.readInt();
        readCount = source.readInt();
        summary = source.readString();
        time = source.readString();
        title = source.readString();
        type = source.readString();
        articlePath = source.readString();
        publishedTime = source.readString();
        graphic = source.readString();
        icon = source.readString();
    }

    /**
     * Lets Android rebuild an ArticleInfo from an Intent extra or saved state; newArray backs
     * parcelled arrays.
     */
    public static final Parcelable.Creator<ArticleInfo> CREATOR = new Parcelable.Creator<ArticleInfo>() {
        @Override
        public ArticleInfo createFromParcel(Parcel source) {
            return new ArticleInfo(source);
        }

        @Override
        public ArticleInfo[] newArray(int size) {
            return new ArticleInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeInt(favorite);
        dest.writeInt(readCount);
        dest.writeString(summary);
        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(articlePath);
        dest.writeString(publishedTime);
        dest.writeString(graphic);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flag is the list the row belongs to in collectionarticle (0 home page, 1 diagnosis); -1
     * leaves it out, for collectionarticleTow, which has no flag column.
     */
    public ContentValues buildContentValues(int flag) {
        ContentValues values = new ContentValues();
        // Keys are the table's column names, which differ from the field names: id goes to
        // articleid, type to typeNum, articlePath to url, publishedTime to modifyDate, graphic to
        // articlemodule and icon to previewImg.
        values.put("articleid", id);
        values.put("userId", userId);
        values.put("favorite", favorite);
        values.put("readCount", readCount);
        values.put("summary", summary);
        values.put("time", time);
        values.put("title", title);
        values.put("typeNum", type);
        values.put("url", articlePath);
        values.put("modifyDate", publishedTime);
        values.put("articlemodule", graphic);
        values.put("previewImg", icon);
        // For example, buildContentValues(1) adds flag 1, while buildContentValues(-1) gives a row
        // with no flag key.
        if (flag != -1) {
            values.put("flag", flag);
        }
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setArticlePath(String articlePath) {
        this.articlePath = articlePath;
    }

    public void setPublishedTime(String publishedTime) {
        this.publishedTime = publishedTime;
    }

    public void setGraphic(String graphic) {
        this.graphic = graphic;
    }

    public String getGraphic() {
        return graphic;
    }

    /** The page a share sends (not kept in the parcel or the table). */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getTime() {
        return time;
    }

    public String getArticlePath() {
        return articlePath;
    }

    /**
     * Returns the raw stored number, for writing back; isFavorite gives the yes or no.
     */
    public int getFavorite() {
        return favorite;
    }

    public boolean isFavorite() {
        // Any non-zero value counts, so 2 read from the table still counts as a favourite.
        return favorite != 0;
    }

    public void setFavorite(boolean favorite) {
        // Stores 1 or 0, which buildContentValues then writes to the favorite column.
        this.favorite = favorite ? 1 : 0;
    }
}
