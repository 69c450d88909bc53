/*
 * Extends ArticleInfo with a cancer id and a diagnosis id, the pair under which diagnosis articles
 * are cached. The copy constructor takes the article fields from a plain ArticleInfo.
 * buildContentValues adds the two ids to the parent's columns. writeToParcel appends the two
 * strings after the parent's fields, and the private Parcel constructor reads them back in that
 * same order.
 */
package com.zenlevio.tumour.diagnosisinstructions.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenlevio.tumour.article.bean.ArticleInfo;

public class DiagnosisArticleInfo extends ArticleInfo {

    // 癌种Id
	private String cancerId;
    // 诊断id
	private String diagnosisId;

	public String getCancerId() {
		return cancerId;
	}

	public void setCancerId(String cancerId) {
		this.cancerId = cancerId;
	}

	public String getDiagnosisId() {
		return diagnosisId;
	}

	public void setDiagnosisId(String diagnosisId) {
		this.diagnosisId = diagnosisId;
	}

	public DiagnosisArticleInfo() {

	}

	/**
	 * Leaves cancerId and diagnosisId null; callers set them after copying, as
	 * DiagnosisArticleListFragment does before saving.
	 */
	public DiagnosisArticleInfo(ArticleInfo ai) {
		this.articleId = ai.getArticleId();
		this.title = ai.getTitle();
		this.summary = ai.getSummary();
		this.previewImg = ai.getPreviewImg();
		this.articleUrl = ai.getArticleUrl();
		this.readCount = ai.getReadCount();
		this.type = ai.getType();
		this.modifyDate = ai.getModifyDate();
		this.shareUrl = ai.getShareUrl();
	}

	@Override
	public ContentValues buildContentValues() {
		ContentValues values = super.buildContentValues();

		// Stored under the column names "cancerId" and "diagnosisId", next to the parent's article
		// columns.
		values.put("cancerId", cancerId);
		values.put("diagnosisId", diagnosisId);

		return values;
	}
	
	/* 
     * 将当前对象的字段写入到 Parcel 中。
     */  
	@Override
    public void writeToParcel(Parcel dest, int flags) {  
        // The parent's fields go first, and the Parcel constructor calls super(source) first, so
        // both sides stay aligned.
        super.writeToParcel(dest, flags);

		dest.writeString(cancerId);
		dest.writeString(diagnosisId);
    }
	 
	/* 
	 * 将从 Parcel 中读取的数据还原到 Parcelable 对象的字段中。 
	 * 该接口有两个方法，分别是 createFromParcel(）和 newArray（）。这两个方法分别用来反序列化Parcel和创建DiagnosisArticleInfo的数组
	 * 
	 */
	public static final Parcelable.Creator<DiagnosisArticleInfo> CREATOR = new Parcelable.Creator<DiagnosisArticleInfo>() {  
      
        /* 
         * 重写createFromParcel（）方法：从Parcel中反序列化出对象 
         */  
        @Override  
        public DiagnosisArticleInfo createFromParcel(Parcel source) {
            
            // Goes through the private constructor so that the parent's fields are read before the
            // two ids.
            return new DiagnosisArticleInfo(source);
        }
	      
        /* 
         * 重写newArray（）方法：创建对象数组 
         */  
        @Override  
        public DiagnosisArticleInfo[] newArray(int size) {  
            
            return new DiagnosisArticleInfo[size];  
        }  
          
    };
    
    private DiagnosisArticleInfo(Parcel source) {
    	super(source);

		// Read in the written order, cancerId then diagnosisId; swapping these would exchange the
		// two values.
		cancerId = source.readString();
		diagnosisId = source.readString();
    }
}
