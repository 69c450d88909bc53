/*
 * Carries one phase entry, mapped from JSON through its field names and @SerializedName keys, and
 * passed between screens as a Parcelable. Equality and hashing depend on id alone, and
 * writeToParcel and the private Parcel constructor must handle the fields in the same order.
 */
package com.zenlevio.tumour.baike;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaikePhase implements Parcelable {

	private String id;
	
	private String name;//期数
	
	private String image;

	private String summary;//简介
	
	@SerializedName("articleTitle")
	private String articleTitle;
	
	@SerializedName("articleUrl")
	private String articleUrl;
	
	@SerializedName("articleID")
	private String articleID;
	
	/**
	 * The JSON key viewCount lands in this field, which getCount and setCount reach.
	 */
	@SerializedName("viewCount")
	private String count;
	
	@SerializedName("articleFavorite")
	private int articleFavorite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getArticleID() {
		return articleID;
	}

	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getArticleFavorite() {
		return articleFavorite;
	}

	public void setArticleFavorite(int articleFavorite) {
		this.articleFavorite = articleFavorite;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BaikePhase that = (BaikePhase) o;

		// Two phases are equal when both ids are null or the ids match, e.g. id "7" on both sides
		// regardless of name or summary.
		return !(id != null ? !id.equals(that.id) : that.id != null);

	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null ids as equal.
		return id != null ? id.hashCode() : 0;
	}

	public BaikePhase() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(summary);
		// count goes before articleID here, unlike the declaration order, and the Parcel
		// constructor reads in the same order; any change must be made on both sides.
		dest.writeString(count);
		dest.writeString(articleID);
		dest.writeString(articleTitle);
		dest.writeString(articleUrl);
		dest.writeInt(articleFavorite);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel, for example
	 * when the object is read back from an Intent extra.
	 */
	public static final Parcelable.Creator<BaikePhase> CREATOR = new Creator<BaikePhase>() {
		@Override
		public BaikePhase createFromParcel (Parcel source) {
			return new BaikePhase(source);
		}

		@Override
		public BaikePhase[] newArray (int size) {
			return new BaikePhase[size];
		}
	};

	private BaikePhase(Parcel in) {
		id = in.readString();
		name = in.readString();
		image = in.readString();
		summary = in.readString();
		count = in.readString();
		articleID = in.readString();
		articleTitle = in.readString();
		articleUrl = in.readString();
		articleFavorite = in.readInt();
	}
}
