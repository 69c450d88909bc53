/*
 * A plain holder for one stored image record: a numeric id, the local id of the message it belongs
 * to, and two file names, with getters and setters and no checks.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode;

/**
 * A chat image's row in imginfo: the message it belongs to and its thumbnail and full-size file
 * names under FileAccessor.getImagePathName().
 */
public class ImgInfo {
	private long id;
	private String msglocalid;
	private String bigImgPath;
	/**
	 * FileChattingRow resolves this name under FileAccessor.getImagePathName() to load the
	 * thumbnail.
	 */
	private String thumbImgPath;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsglocalid() {
		return msglocalid;
	}

	public void setMsglocalid(String msglocalid) {
		this.msglocalid = msglocalid;
	}

	public String getBigImgPath() {
		return bigImgPath;
	}

	public void setBigImgPath(String bigImgPath) {
		this.bigImgPath = bigImgPath;
	}

	public String getThumbImgPath() {
		return thumbImgPath;
	}

	public void setThumbImgPath(String thumbImgPath) {
		this.thumbImgPath = thumbImgPath;
	}
}
