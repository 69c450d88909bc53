/*
 * Holds one entry with a relation id, a name, an image URL, a target URL and an integer jump type,
 * and turns it into a ContentValues row for storage.
 */
package com.zenlevio.tumour.homepage.bean;

import android.content.ContentValues;

public class ADInfoBean {

	private String relationId;
	
	private String mAdName;
	
	private String mImageUrl;
	
	private String mTargetUrl;
	
	private int jumpType;

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}

	public String getmAdName() {
		return mAdName;
	}

	public void setmAdName(String mAdName) {
		this.mAdName = mAdName;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public String getmTargetUrl() {
		return mTargetUrl;
	}

	public void setmTargetUrl(String mTargetUrl) {
		this.mTargetUrl = mTargetUrl;
	}
	
	/**
	 * The keys differ from the field names: mAdName goes under "name", mImageUrl under "imageUrl"
	 * and mTargetUrl under "targetUrl". A null string is put into the row as null.
	 */
	public ContentValues buildContentValues() {

		ContentValues values = new ContentValues();
		values.put("relationId", relationId);
		values.put("name", mAdName);
		values.put("imageUrl", mImageUrl);
		values.put("jumpType", jumpType);
		values.put("targetUrl", mTargetUrl);
		return values;
	}
}
