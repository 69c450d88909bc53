package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's image body: a file with a thumbnail URL.
 */
public class ECImageMessageBody extends ECFileMessageBody {
    private String thumbnailFileUrl;

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }

    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        this.thumbnailFileUrl = thumbnailFileUrl;
    }
}
