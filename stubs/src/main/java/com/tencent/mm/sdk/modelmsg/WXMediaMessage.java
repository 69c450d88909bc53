package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's shared message: its text and the web page it links to.
 */
public class WXMediaMessage {
    /**
     * The WeChat SDK's message also holds thumbData and setThumbImage, which this stub leaves out.
     */
    public String title;
    public String description;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
