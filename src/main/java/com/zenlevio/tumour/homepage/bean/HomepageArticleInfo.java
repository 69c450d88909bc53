/*
 * ArticleInfo subtype that adds no state of its own. Its CREATOR makes unparcelling produce a
 * HomepageArticleInfo, and ArticleInfo's Parcel constructor does all the field reading.
 */
package com.zenlevio.tumour.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlevio.tumour.article.bean.ArticleInfo;

public class HomepageArticleInfo extends ArticleInfo {
	
	public HomepageArticleInfo() {
		
		super();
	}

	/**
	 * Private, so a Parcel becomes an instance only through CREATOR.
	 */
	private HomepageArticleInfo(Parcel source) {
		
		super(source);
	}

	public static final Parcelable.Creator<HomepageArticleInfo> CREATOR = new Creator<HomepageArticleInfo>() {
		
		@Override
		public HomepageArticleInfo createFromParcel(Parcel source) {
			return new HomepageArticleInfo(source);
		}

		@Override
		public HomepageArticleInfo[] newArray(int size) {
			return new HomepageArticleInfo[size]; 
		}
	};

}
