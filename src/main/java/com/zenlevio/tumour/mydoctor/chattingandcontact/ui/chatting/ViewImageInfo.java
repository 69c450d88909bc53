/*
 * Carries one image between screens as a Parcelable or Serializable holder. getTureUrl picks the
 * address to load from, and picId with operateType say what an edit does with a case photo. The
 * parcel constructor must read the fields in the exact order that writeToParcel writes them.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image to show full screen: a local file, or a picture URL with its thumbnail, and whether
 * the picture is already on the device.
 */
public class ViewImageInfo implements Parcelable, Serializable {
    /**
     * index and thumbnailurl are filled only when read from a parcel; nothing else in this class
     * sets them.
     */
    private String index;
    private String local;
    private String picurl;
    private String thumbnailurl;
    private int imageSize;
    private boolean isDownload;
    /** A case photo's id on the server (0 for a new one), and what an edit does with it: 1 add, 2 delete. */
    private int picId;
    private int operateType;

    public ViewImageInfo() {
    }

    /**
     * All other fields keep their defaults: null strings and zero ints.
     */
    public ViewImageInfo(String local, String picurl, boolean isDownload) {
        this.local = local;
        this.picurl = picurl;
        this.isDownload = isDownload;
    }

    protected ViewImageInfo(Parcel in) {
        index = in.readString();
        local = in.readString();
        picurl = in.readString();
        thumbnailurl = in.readString();
        imageSize = in.readInt();
        // Booleans travel as ints: 1 is true and any other value is false.
        isDownload = in.readInt() == 1;
        picId = in.readInt();
        operateType = in.readInt();
    }

    public static final Creator<ViewImageInfo> CREATOR = new Creator<ViewImageInfo>() {
        @Override
        public ViewImageInfo createFromParcel(Parcel in) {
            return new ViewImageInfo(in);
        }

        @Override
        public ViewImageInfo[] newArray(int size) {
            return new ViewImageInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the four strings, imageSize, the download flag, picId, then
        // operateType. A new field must be added at the same position in both this method and the
        // parcel constructor.
        dest.writeString(index);
        dest.writeString(local);
        dest.writeString(picurl);
        dest.writeString(thumbnailurl);
        dest.writeInt(imageSize);
        dest.writeInt(isDownload ? 1 : 0);
        dest.writeInt(picId);
        dest.writeInt(operateType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    public String getIndex() {
        return index;
    }

    public String getLocal() {
        return local;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getThumbnailurl() {
        return thumbnailurl;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /** Where the image loads from: its uploaded URL, else its local file. */
    public String getTureUrl() {
        return picurl == null || picurl.isEmpty() ? "file://" + local : picurl;
    }
}
