/*
 * Concrete ArticleInfo adding no fields; CREATOR rebuilds it through the ArticleInfo parcel
 * constructor so articles can be passed as Intent extras.
 */
package com.zenlevio.tumour.article.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultArticleInfo extends ArticleInfo {


    public DefaultArticleInfo() {

    }

    private DefaultArticleInfo(Parcel source) {
        super(source);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must stay public and
     * static.
     */
    public static final Parcelable.Creator<DefaultArticleInfo> CREATOR = new Parcelable.Creator<DefaultArticleInfo>() {
        @Override
        public DefaultArticleInfo createFromParcel(Parcel source) {
            return new DefaultArticleInfo(source);
        }

        @Override
        public DefaultArticleInfo[] newArray(int size) {
            return new DefaultArticleInfo[size];
        }
    };
}
